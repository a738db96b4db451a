/*
 * Checks EventsActivity end to end against a MockWebServer. Each test queues the server's answer,
 * opens the screen for device 7 through EventsScreen, then reads the adapter, the labels and the
 * toasts. Events are dated relative to the current day, so the range checks hold on any day the
 * tests run. The tests cover device and range filtering, row content and icons, the result handed
 * back, the text filter, error toasts and the no-data layout.
 */
package com.aldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.models.Event;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    private EventsScreen open(int eventId, MockResponse answer) {
        // The activity sends its request when it is created, so the answer has to be queued before
        // opening.
        server.enqueue(answer);
        return EventsScreen.open(server.url("/").toString(), "key", eventId);
    }

    private EventsScreen open(int eventId, Event... events) {
        GetEventsResult result = new GetEventsResult();
        result.items = new GetEventsResult.Items();
        result.items.data = new ArrayList<>(Arrays.asList(events));
        return open(eventId, new MockResponse().setBody(new Gson().toJson(result)));
    }

    private static Event event(int deviceId, int daysBack, String time, String name) {
        Event event = new Event();
        event.device_id = deviceId;
        event.device_name = "Van " + deviceId;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysBack);
        // Gives "yyyy-MM-dd " plus the time in the default time zone, e.g. daysBack 1 with
        // "18:00:00" gives yesterday's date followed by 18:00:00.
        event.time = new SimpleDateFormat("yyyy-MM-dd ", Locale.ENGLISH).format(day.getTime()) + time;
        event.name = name;
        event.detail = "";
        event.type = "zone_in";
        return event;
    }

    private static List<String> shown(EventsScreen screen) {
        List<String> names = new ArrayList<>();
        // Item names in adapter order, which is what the list shows after device, range and text
        // filtering.
        for (int i = 0; i < screen.adapter().getCount(); i++) names.add(screen.adapter().getItem(i).name);
        return names;
    }

    @Test
    public void opensTheDevicesEventsOfToday() throws Exception {
        EventsScreen screen = open(7, event(7, 0, "09:30:00", "mine"), event(8, 0, "09:30:00", "other device"),
                event(7, 1, "09:30:00", "yesterday"));

        assertEquals("Device events", screen.text(R.id.title));
        // The interval label starts hidden.
        assertEquals(View.GONE, screen.activity.findViewById(R.id.interval_label).getVisibility());
        assertTrue(screen.isShown(R.id.content_layout));
        // Only device 7's event of today remains: device 8's event and yesterday's event are both
        // filtered out.
        assertEquals(Arrays.asList("mine"), shown(screen));
        assertEquals("Today", screen.highlighted());
        // lang comes from the test locale and page starts at 0. takeRequest returns the request
        // already made when the screen opened.
        assertEquals("/get_events?api_key=key&lang=en&page=0", server.takeRequest().getPath());
    }

    @Test
    public void pickingARangeFiltersTheFullListAgainAndHighlightsItsLabel() {
        EventsScreen screen = open(7, event(7, 0, "09:30:00", "today"), event(7, 1, "18:00:00", "yesterday"));

        screen.tap(R.id.yesterday_label);
        assertEquals(Arrays.asList("yesterday"), shown(screen));
        assertEquals("Yesterday", screen.highlighted());

        screen.tap(R.id.week_label);
        // Week shows today's event again, so each range filters the full server list, not the
        // previous result.
        assertEquals(Arrays.asList("today", "yesterday"), shown(screen));
        assertEquals("Week", screen.highlighted());
    }

    @Test
    public void rangesIncludeTheirFirstMidnightAndEndBeforeTheDayBefore() {
        EventsScreen screen = open(7, event(7, 0, "00:00:00", "midnight"), event(7, 7, "00:00:00", "7 days"),
                event(7, 8, "23:59:59", "8 days"), event(7, 30, "00:00:00", "30 days"), event(7, 31, "23:59:59", "31 days"));

        // Boundaries, worked through: Today starts at today's midnight. Week starts at midnight 7
        // days back, so it takes "7 days" and drops 23:59:59 of day 8. Month starts at midnight 30
        // days back, so it takes "30 days" and drops day 31.
        assertEquals(Arrays.asList("midnight"), shown(screen));
        screen.tap(R.id.week_label);
        assertEquals(Arrays.asList("midnight", "7 days"), shown(screen));
        screen.tap(R.id.month_label);
        assertEquals(Arrays.asList("midnight", "7 days", "8 days", "30 days"), shown(screen));
    }

    @Test
    public void rowsShowTheEventWithDetailsWhenGivenAndTheIconOfItsType() {
        String[] types = {"zone_out", "zone_in", "custom", "driver", "overspeed"};
        String[] details = {"gate 1", "", "gate 3", null, "92 km/h"};
        Event[] events = new Event[types.length];
        for (int i = 0; i < types.length; i++) {
            // Times run from 08:10:45 to 08:14:45, with the type and details varied per row.
            events[i] = event(7, 0, "08:1" + i + ":45", "event " + i);
            events[i].type = types[i];
            events[i].detail = details[i];
        }
        EventsScreen screen = open(7, events);

        View row = null;
        List<String> icons = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            // Passing the previous row back as convertView checks that a reused row is reset. For
            // example, row 1 reuses row 0, whose details were shown, and must hide its own empty
            // details.
            row = screen.row(i, row);
            assertEquals("Van 7", EventsScreen.text(row, R.id.device_name));
            // The date shows only the first 16 characters, "yyyy-MM-dd HH:mm", without the
            // seconds.
            assertEquals(events[i].time.substring(0, 16), EventsScreen.text(row, R.id.date));
            assertEquals("event " + i, EventsScreen.text(row, R.id.message));
            // Details show only when non-empty: "gate 1", "gate 3" and "92 km/h" do, while "" and
            // null do not, hence only even rows.
            assertEquals(i % 2 == 0, row.findViewById(R.id.details).getVisibility() == View.VISIBLE);
            if (i % 2 == 0) assertEquals(details[i], EventsScreen.text(row, R.id.details));
            icons.add(screen.icon(row));
        }
        assertEquals(Arrays.asList("event_zone_out_arrow", "event_zone_in_arrow", "event_sos", "event_change_driver",
                "event_overspeed"), icons);
    }

    @Test
    public void tappingARowHandsTheEventBackAsJson() {
        EventsScreen screen = open(7, event(7, 0, "09:30:00", "picked"));

        screen.row(0, null).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
        // The extra holds Gson JSON of the tapped Event, so it parses back into the same fields.
        Event back = new Gson().fromJson(shadowOf(screen.activity).getResultIntent().getStringExtra("event"), Event.class);
        assertEquals("picked", back.name);
        assertEquals(7, back.device_id);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void textFilterStartsEachTimeFromTheFirstFullList() {
        Event yesterday = event(7, 1, "18:00:00", "Beta");
        yesterday.detail = "North gate";
        EventsScreen screen = open(7, event(7, 0, "09:30:00", "Alpha"), yesterday);

        // "GATE" finds yesterday's Beta through its details even though Today shows only Alpha. So
        // the text filter ignores case and searches the full server list regardless of the range.
        filter(screen, "GATE");
        assertEquals(Arrays.asList("Beta"), shown(screen));
        filter(screen, "alp");
        // "alp" still finds Alpha after "GATE" had left only Beta.
        assertEquals(Arrays.asList("Alpha"), shown(screen));
    }

    private static void filter(EventsScreen screen, String text) {
        boolean[] done = {false};
        // Filtering finishes asynchronously and reports through the listener. The one-slot array
        // lets the lambda set the flag.
        screen.adapter().getFilter().filter(text, count -> done[0] = true);
        // await idles the main looper, which delivers the filter's result.
        EventsScreen.await(() -> done[0]);
    }

    @Test
    public void serverErrorsAndEmptyAnswersShowTheErrorToastAndNoConnectionTheNetworkToast() throws Exception {
        // An HTTP error status gives the error toast.
        open(7, new MockResponse().setResponseCode(401));
        assertEquals("An error happened", ShadowToast.getTextOfLatestToast());

        // A 200 answer without items counts as an error too.
        open(7, new MockResponse().setBody("{}"));
        assertEquals("An error happened", ShadowToast.getTextOfLatestToast());

        // An error that arrives after the user left the screen is dropped, not a crash.
        server.enqueue(new MockResponse().setResponseCode(500).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        // The screen is destroyed before the delayed 500 can arrive.
        Robolectric.buildActivity(EventsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EventsActivity.class).putExtra("eventId", 7)).setup().pause().stop().destroy();
        // Waits up to 10 s (1000 × 10 ms) for the failure callback to be posted to the main
        // looper.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // The callback did arrive, so running it next exercises the late-error path. The test
        // fails if that throws.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();

        String address = server.url("/").toString();
        // With the server closed, the request fails without any HTTP answer, which gives the
        // network toast.
        server.shutdown();
        EventsScreen.open(address, "key", 7);
        assertEquals("Check your network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noEventsShowTheNoDataLayout() {
        // No events means an empty data list, which shows the no-data layout instead of the
        // content.
        EventsScreen screen = open(7);

        assertTrue(screen.isShown(R.id.nodata_layout));
        assertFalse(screen.isShown(R.id.content_layout));
    }
}
