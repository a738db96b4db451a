/*
 * Hosts EventsFragment, passing it the "eventId" extra (0 when absent), and turns a chosen event
 * into an OK result that finishes the activity.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.aldevio.android.fragments.EventsFragment;

/**
 * Shows the events of the device given by the int extra "eventId"; a selected event goes back to
 * the screen that opened it as JSON in the extra "event".
 */
public class EventsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment from the saved state, so adding
        // one again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("eventId", getIntent().getIntExtra("eventId", 0));
            EventsFragment fragment = new EventsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * A tapped row ends up here, as tappingARowHandsTheEventBackAsJson checks.
     */
    public void onEventSelected(String selectedEventJsonString) {
        setResult(RESULT_OK, new Intent().putExtra("event", selectedEventJsonString));
        finish();
    }
}
