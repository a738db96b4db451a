/*
 * Holds only the callback for a clicked Event.
 */
package com.aldevio.android.fragments;

import com.aldevio.android.models.Event;

public class AllEventsFragment {
    public interface IEventClickListener {
        void onEventClick(Event event);
    }
}
