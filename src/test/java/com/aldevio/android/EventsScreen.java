/*
 * Test helper that plays the host for EventsActivity. open stores the server address and key the
 * way a sign-in would, builds and resumes the activity, then pumps the main looper until the
 * answer has been shown. The instance methods read the resulting views, the list adapter and its
 * rows. Tests also use await directly to wait on their own conditions, such as a finished filter.
 */
package com.aldevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevio.android.adapters.EventsAdapter;
import com.aldevio.android.utils.MyPreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Does the host's part for EventsActivity (stores what a sign-in would, opens the activity with
 * "eventId", waits for the server's answer) and reads what the screen shows.
 */
public class EventsScreen {
    public final EventsActivity activity;

    private EventsScreen(EventsActivity activity) {
        this.activity = activity;
    }

    public static EventsScreen open(String serverUrl, String apiKey, int eventId) {
        // commit writes synchronously, so the address and key are stored before the activity sends
        // its request.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MyPreferenceManager.SERVER_URL, serverUrl)
                .putString(MyPreferenceManager.API_KEY, apiKey)
                .commit();
        // Counted before opening, so only a toast raised by this screen ends the wait.
        int toasts = ShadowToast.shownToastCount();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class).putExtra("eventId", eventId);
        // setup runs create, start and resume, so the fragment is in place and its request has
        // been sent.
        EventsScreen screen = new EventsScreen(Robolectric.buildActivity(EventsActivity.class, intent).setup().get());
        // Any of these means the answer was handled: a toast for errors, the content for events,
        // or the no-data layout.
        await(() -> ShadowToast.shownToastCount() > toasts
                || screen.isShown(R.id.content_layout) || screen.isShown(R.id.nodata_layout));
        return screen;
    }

    /** Runs the main looper, where the app's answers arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Fails the test after 10 s instead of hanging when no answer comes.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in 10 s");
            // Runs the callbacks posted to the main looper, which is where API.get delivers the
            // server's answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep lets the network thread make progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public boolean isShown(int id) {
        // Checks only this view's own visibility, not that of its parents.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View parent, int id) {
        // Throws ClassCastException when the view with this id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public void tap(int id) {
        activity.findViewById(id).performClick();
    }

    public EventsAdapter adapter() {
        return (EventsAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter();
    }

    /** The row at position as the list makes it, reusing convertView as a scrolled list does. */
    public View row(int position, View convertView) {
        // The list is passed as the parent, as ListView itself would do.
        return adapter().getView(position, convertView, activity.findViewById(R.id.list));
    }

    /** The labels drawn as chosen: blueDark background and white1 text. */
    public String highlighted() {
        StringBuilder chosen = new StringBuilder();
        int blueDark = ContextCompat.getColor(activity, R.color.blueDark);
        int white1 = ContextCompat.getColor(activity, R.color.white1);
        for (int id : new int[]{R.id.today_label, R.id.yesterday_label, R.id.week_label, R.id.month_label, R.id.interval_label}) {
            TextView label = activity.findViewById(id);
            if (label.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) label.getBackground()).getColor() == blueDark
                    && label.getCurrentTextColor() == white1) {
                // Comma-joined, e.g. "Today", or "" when no label matches.
                chosen.append(chosen.length() == 0 ? "" : ",").append(label.getText());
            }
        }
        return chosen.toString();
    }

    /** The name of the drawable that a row's icon shows, or "(none)". */
    public String icon(View row) {
        ImageView icon = row.findViewById(R.id.event_icon);
        if (icon.getDrawable() == null) return "(none)";
        // Robolectric's shadow records the resource id the drawable was loaded from, and its entry
        // name is, for example, "event_sos".
        return activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
