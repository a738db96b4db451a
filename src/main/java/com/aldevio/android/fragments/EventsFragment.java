/*
 * Shows the events of one device in a list and lets the user narrow them to a date range. Once the
 * view is attached, makeCall fetches all events, keeps those whose device_id equals markerId,
 * stores them as originalEventsArray and applies the TODAY range. Each interval label calls
 * changeInterval, which resets every label and highlights the chosen one. It then rebuilds
 * sortedEvents as a copy of originalEventsArray and lets filterEventsByDate remove out-of-range
 * events and pass the rest to the adapter. A tapped row comes back through onEventClick and is
 * forwarded as JSON to the host activity.
 */
package com.aldevio.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.aldevio.android.EventsActivity;
import com.aldevio.android.R;
import com.aldevio.android.adapters.EventsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsFragment extends Fragment implements AllEventsFragment.IEventClickListener {
    private static final String TAG = EventsFragment.class.getSimpleName();
    @BindView(R.id.list) ListView list;
    EventsAdapter adapter;
    @BindView(R.id.title) TextView titleText;
    @BindView(R.id.loading_layout) RelativeLayout loading_layout;
    @BindView(R.id.content_layout) RelativeLayout content_layout;
    @BindView(R.id.nodata_layout) RelativeLayout nodata_layout;
    /**
     * Raw event list from the last response, covering every device.
     */
    ArrayList<Event> eventsArray;
    MyPreferenceManager prefs;
    /**
     * Id of the device whose events are shown; it stays 0 when the fragment has no arguments.
     */
    private int markerId;
    @BindView(R.id.from_to_layout) FrameLayout fromToLayout;
    TextView fromDateTextView;
    TextView toDateTextView;
    /**
     * Working list behind the list view; it is replaced by a fresh copy on every interval change
     * and then cut down in place.
     */
    ArrayList<Event> sortedEvents = new ArrayList<>();
    @BindView(R.id.today_label) TextView todayLabel;
    @BindView(R.id.yesterday_label) TextView yesterdayLabel;
    @BindView(R.id.week_label) TextView weekLabel;
    @BindView(R.id.month_label) TextView monthLabel;
    @BindView(R.id.interval_label) TextView intervalLabel;
    View startSearch;
    /**
     * Unfiltered events of the selected device; after the first changeInterval it no longer shares
     * an object with sortedEvents, so date filtering never removes events from it.
     */
    ArrayList<Event> originalEventsArray;

    @Override
    public void onEventClick(Event event) {
        // The event is passed on as a JSON string built by Gson, not as an object.
        Gson gson = new Gson();
        String jsonEvent = gson.toJson(event);
        onEventSelected(jsonEvent);
    }

    private enum Intervals {TODAY, YESTERDAY, WEEK, MONTH, INTERVAL}


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.events_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        // Passing this fragment lets the adapter route row clicks to onEventClick.
        adapter = new EventsAdapter(getContext(), this);
        list.setAdapter(adapter);
        prefs=MainApplication.get().getPrefManager();
        titleText.setText(getString(R.string.device_events));
        // The custom interval label stays hidden, leaving the four fixed ranges.
        intervalLabel.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Get extras marker Id
        if (getArguments() == null) {
            Log.e("onViewCreated", "markerId is null");
        } else {
            // The device id is read from the "eventId" argument.
            markerId = getArguments().getInt("eventId");
            Log.i("onViewCreated", "Marker id:  " + markerId);
        }
        // The request is started before the interval listeners are attached. Both steps do nothing
        // unless the fragment is visible, so they wait until the view is attached to the window.
        view.post(() -> {
            makeCall();

            setOnClickListeners();
        });
    }

    private void makeCall(){
        if(isVisible()){
            loading_layout.setVisibility(View.VISIBLE);

            // enqueue returns at once and Retrofit delivers the callbacks later on the main
            // thread, so views can be changed inside them directly.
            API.get(getContext()).getEvents(prefs.getAPIKey(), LanguageHelper.getLanguage(getActivity()),0).enqueue(new Callback<GetEventsResult>() {
                @Override
                public void onResponse(Call<GetEventsResult> call, Response<GetEventsResult> response) {
                    Log.d(TAG, "onResponse: ");
                    // The user may have left the screen; a detached fragment has no context to show anything.
                    if (!isAdded()) return;
                    if(response.isSuccessful()){
                        GetEventsResult result = response.body();
                        // A missing level anywhere in the body counts as an error and shows the
                        // same toast as a non-success status code.
                        if(result != null && result.items != null && result.items.data != null){
                            eventsArray = result.items.data;

                            for (int i = 0; i < eventsArray.size(); i++) {
                                // Exact equality on device_id: with markerId 12, an event of
                                // device 7 is skipped.
                                if (eventsArray.get(i).device_id == markerId) {
                                    sortedEvents.add(eventsArray.get(i));
                                }
                            }

                            // Both fields now refer to the same list; changeInterval below copies
                            // it before filtering, which keeps this full set intact.
                            originalEventsArray = sortedEvents;
                            // An empty match list is not given to the adapter here, though
                            // changeInterval still passes its filtered list on.
                            if (!sortedEvents.isEmpty())
                                adapter.setArray(sortedEvents);

                            loading_layout.setVisibility(View.GONE);
                            // The choice between the content layout and the no-data layout looks
                            // at this device's events.
                            if(!sortedEvents.isEmpty()) content_layout.setVisibility(View.VISIBLE);
                            else nodata_layout.setVisibility(View.VISIBLE);
                            // Starts with today's events and the today label highlighted.
                            changeInterval(Intervals.TODAY);
                        }
                        else{
                            Log.d(TAG, "onResponse: result=null");
                            Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Log.e(TAG, "onResponse: statusCode="+response.code()+", errorBody="+response.errorBody());
                        Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<GetEventsResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: ");
                    if (!isAdded()) return;
                    // A transport failure, such as having no connection, gets a different message
                    // from a server error.
                    Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else Log.d(TAG, "makeCall: fragment not visible!");
    }

    private void setOnClickListeners() {
        if(isVisible()) {
            // Each label computes its range from the current time when tapped, not when the
            // listener is attached.
            todayLabel.setOnClickListener(v -> changeInterval(Intervals.TODAY));
            yesterdayLabel.setOnClickListener(v -> changeInterval(Intervals.YESTERDAY));
            weekLabel.setOnClickListener(v -> changeInterval(Intervals.WEEK));
            monthLabel.setOnClickListener(v -> changeInterval(Intervals.MONTH));
            intervalLabel.setOnClickListener(v -> changeInterval(Intervals.INTERVAL));
        }
        else Log.d(TAG, "fragment not visible!");
    }

    /**
     * Removes from sortedEvents, in place, every event whose time falls outside the given bounds,
     * then gives the list to the adapter. Times are parsed as "yyyy-MM-dd HH:mm:ss" in the default
     * time zone with the English locale, so they carry no milliseconds.
     */
    private void filterEventsByDate(Date startDate, Date endDate) {
        if(isVisible()) {
            // Removal goes through the iterator because removing from the list directly inside
            // this loop would throw ConcurrentModificationException.
            Iterator<Event> iter = sortedEvents.iterator();
            while (iter.hasNext()) {
                String date = iter.next().time;
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date newDate = null;

                try {
                    newDate = format.parse(date);
                    Log.d("test", newDate.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // keep events inside [startDate, endDate], drop the rest
                if (newDate.compareTo(startDate) != -1 && newDate.compareTo(endDate) != 1)
                    continue;
                iter.remove();
            }
            adapter.setArray(sortedEvents);
            adapter.notifyDataSetChanged();
        }
        else Log.d(TAG, "fragment not visible!");
    }

    /**
     * Computes the range from the current time and applies it to a fresh copy of the device's
     * events. For WEEK, the start moves seven days back to 00:00:00.000 and the end stays on today
     * at 23:59:59, so eight calendar days are shown. MONTH, with its thirty days back, covers
     * thirty-one.
     */
    private void changeInterval(Intervals interval) {
        if(isVisible()) {
            // Clears every highlight first, so that only the chosen label ends up highlighted.
            disableAllIntervalButtons();

            Calendar startDateCalendar = Calendar.getInstance();
            Calendar endDateCalendar = Calendar.getInstance();
            // Only the start's milliseconds are zeroed; the end keeps the current millisecond,
            // which still lies after an event parsed as 23:59:59 exactly.
            startDateCalendar.set(Calendar.MILLISECOND, 0);

            if (originalEventsArray != null) {
                // Without this copy, each change would filter the already shortened list, and
                // going from TODAY to WEEK could never bring events back.
                sortedEvents = new ArrayList<>(originalEventsArray);
            }

            switch (interval) {
                case TODAY:
                    todayLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    todayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    // TODAY runs from 00:00:00.000 to 23:59:59 on the current day.
                    startDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    startDateCalendar.set(Calendar.MINUTE, 0);
                    startDateCalendar.set(Calendar.SECOND, 0);
                    endDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endDateCalendar.set(Calendar.MINUTE, 59);
                    endDateCalendar.set(Calendar.SECOND, 59);
                    break;
                case YESTERDAY:
                    yesterdayLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    yesterdayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));

                    // Calendar.add rolls the month and year back as needed, so on the first of a
                    // month yesterday is the last day of the previous month.
                    startDateCalendar.add(Calendar.DATE, -1);
                    startDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    startDateCalendar.set(Calendar.MINUTE, 0);
                    startDateCalendar.set(Calendar.SECOND, 0);
                    // The end moves back a day as well, giving 00:00:00 to 23:59:59 of yesterday.
                    endDateCalendar.add(Calendar.DATE, -1);
                    endDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endDateCalendar.set(Calendar.MINUTE, 59);
                    endDateCalendar.set(Calendar.SECOND, 59);
                    break;
                case WEEK:
                    weekLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    weekLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));
                    startDateCalendar.add(Calendar.DATE, -7);
                    startDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    startDateCalendar.set(Calendar.MINUTE, 0);
                    startDateCalendar.set(Calendar.SECOND, 0);
                    endDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endDateCalendar.set(Calendar.MINUTE, 59);
                    endDateCalendar.set(Calendar.SECOND, 59);
                    break;
                case MONTH:
                    monthLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                    monthLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));
                    startDateCalendar.add(Calendar.DATE, -30);
                    startDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    startDateCalendar.set(Calendar.MINUTE, 0);
                    startDateCalendar.set(Calendar.SECOND, 0);
                    endDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endDateCalendar.set(Calendar.MINUTE, 59);
                    endDateCalendar.set(Calendar.SECOND, 59);
                    break;
                case INTERVAL:
                    break;
            }
            if (sortedEvents != null) {
                filterEventsByDate(startDateCalendar.getTime(), endDateCalendar.getTime());
            }
        }
        else Log.d(TAG, "fragment not visible!");
    }


    /**
     * A host whose class simple name is MapActivity gets nothing; any other host is cast to
     * EventsActivity and receives the JSON.
     */
    void onEventSelected(String selectedEventJsonString) {
        Log.i(TAG, getActivity().getClass().getSimpleName() + "");
        if (getActivity().getClass().getSimpleName().equals("MapActivity") || getActivity().getClass().getSimpleName() == "MapActivity") {

        } else {
            ((EventsActivity) getActivity()).onEventSelected(selectedEventJsonString);
        }

    }


    /**
     * Returns all five labels to the unselected look and hides the from/to block, after which
     * changeInterval styles the chosen label. The context check matters because
     * ContextCompat.getColor needs a context.
     */
    private void disableAllIntervalButtons() {
        if(isVisible() && getContext()!=null) {
            todayLabel.setBackgroundColor(Color.TRANSPARENT);
            todayLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            yesterdayLabel.setBackgroundColor(Color.TRANSPARENT);
            yesterdayLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            weekLabel.setBackgroundColor(Color.TRANSPARENT);
            weekLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            monthLabel.setBackgroundColor(Color.TRANSPARENT);
            monthLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            intervalLabel.setBackgroundColor(Color.TRANSPARENT);
            intervalLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
            fromToLayout.setVisibility(View.GONE);
        }
        else Log.d(TAG, "fragment not visible!");
    }
}
