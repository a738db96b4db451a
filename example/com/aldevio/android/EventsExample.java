/*
 * Drives EventsActivity under Robolectric against a server named by environment variables and
 * prints what each state of the screen shows. It prints the title and any toast or no-data layout,
 * then, for each range label, the highlighted labels and every row's device, date, message,
 * details and icon. Last, it prints the JSON handed back for the first row. All waiting and
 * reading of views goes through EventsScreen.
 */
package com.aldevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start's example, not a test: `bash start` runs it against the stubs/ events server. It opens
 * EventsActivity for DEVICE_ID as the host would and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsExample {

    @Test
    public void run() {
        // Integer.parseInt throws NumberFormatException when DEVICE_ID is unset or not a number.
        // open returns only once a toast or one of the two layouts shows.
        EventsScreen screen = EventsScreen.open(System.getenv("EVENTS_SERVER"), System.getenv("API_KEY"),
                Integer.parseInt(System.getenv("DEVICE_ID")));
        System.out.println("\nTitle: " + screen.text(R.id.title));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        if (screen.isShown(R.id.nodata_layout)) System.out.println("No-data layout shown");
        // Without the content layout (an error toast or no data) there are no labels or rows to
        // walk.
        if (!screen.isShown(R.id.content_layout)) return;

        for (int label : new int[]{R.id.today_label, R.id.yesterday_label, R.id.week_label, R.id.month_label}) {
            screen.tap(label);
            System.out.println("\nTapped " + screen.text(label) + "; highlighted: " + screen.highlighted());
            for (int i = 0; i < screen.adapter().getCount(); i++) {
                // A null convertView makes a fresh row for each position.
                View row = screen.row(i, null);
                boolean details = row.findViewById(R.id.details).getVisibility() == View.VISIBLE;
                System.out.println("  " + String.join(" | ", EventsScreen.text(row, R.id.device_name),
                        EventsScreen.text(row, R.id.date), EventsScreen.text(row, R.id.message),
                        details ? EventsScreen.text(row, R.id.details) : "(hidden)", screen.icon(row)));
            }
            if (screen.adapter().getCount() == 0) System.out.println("  (no rows)");
        }
        if (screen.adapter().getCount() > 0) {
            // The tap finishes the activity, so it has to come after everything else.
            screen.row(0, null).performClick();
            System.out.println("\nTapped the first row; EventsActivity handed back: "
                    + shadowOf(screen.activity).getResultIntent().getStringExtra("event"));
        }
    }
}
