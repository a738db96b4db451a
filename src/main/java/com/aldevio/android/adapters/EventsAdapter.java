/*
 * Binds Event objects to list rows and filters them by text. getView inflates or reuses a row and
 * fills it with the device name, the time without seconds, the message, an optional detail and a
 * type icon. Row clicks go to the owning EventsFragment when one was given. ItemFilter keeps the
 * items of original for which fitForFilter accepts the lowercased constraint, and publishResults
 * shows them through setArray. Only the first setArray call sets original, so later calls, filter
 * results included, change what is shown but not what is searched.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldevio.android.R;
import com.aldevio.android.fragments.EventsFragment;
import com.aldevio.android.models.Event;

import java.util.ArrayList;

public class EventsAdapter extends AwesomeAdapter<Event> {
    private static final String TAG = EventsAdapter.class.getSimpleName();
    private EventsFragment mEventsFragment;
    /**
     * One shared filter instance, returned by every getFilter call.
     */
    EventsAdapter.ItemFilter mFilter = new EventsAdapter.ItemFilter();

    ArrayList<Event> original;
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Searches original rather than the array currently shown, so a narrower earlier query
            // does not limit a wider later one.
            ArrayList<Event> list = original;

            int count = list.size();
            // Sized to the full count, since at most every item can match.
            ArrayList<Event> nlist = new ArrayList<>(count);


            for (Event item : list) {
                if (item.fitForFilter(filterString)) {
                    nlist.add(item);
                }

            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {

            // Android's Filter runs performFiltering on a worker thread and this method on the UI
            // thread, which is where the adapter's data may be replaced.
            setArray((ArrayList<Event>) results.values);
            notifyDataSetChanged();

        }
    }
    public EventsAdapter(Context context) {
        super(context);
    }

    /**
     * Use this constructor when row clicks should reach the fragment; with the one-argument
     * constructor a click is only logged.
     */
    public EventsAdapter(Context context, EventsFragment eventsFragment) {
        super(context);
        this.mEventsFragment = eventsFragment;
    }

    @Override
    public void setArray(ArrayList<Event> array) {
        super.setArray(array);
        // Only the first array passed in becomes original, so filter results fed back through
        // setArray never shrink the searched set.
        if (original == null) {
            original = array;
        }
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        if (v == null) {
            v = getLayoutInflater().inflate(R.layout.list_item_events, parent, false);
        }

        final Event item = getItem(position);

        if (item != null) {

            RelativeLayout container = v.findViewById(R.id.relativeLayout_container);
            // Rows are recycled, so the listener is reattached on every bind, and it looks the
            // item up by position at click time.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mEventsFragment != null)
                        mEventsFragment.onEventClick(getItem(position) );
                    else Log.d(TAG, "onClick: mEventsFragment == null");
                }
            });

            TextView deviceName = v.findViewById(R.id.device_name);
            deviceName.setText(item.device_name);

            TextView date = v.findViewById(R.id.date);
            // Cuts the last three characters from the time, the ":ss" seconds part of the
            // "yyyy-MM-dd HH:mm:ss" text parsed in EventsFragment. Times shorter than three
            // characters throw here.
            date.setText(item.time.substring(0, item.time.length()-3));

            TextView message = v.findViewById(R.id.message);
            message.setText(item.name);

            TextView details = v.findViewById(R.id.details);
            // Reset to visible first, because a recycled row may still be GONE from an event that
            // had no detail.
            details.setVisibility(View.VISIBLE);
            if(item.detail!=null && !item.detail.isEmpty()) details.setText(item.detail);
            else details.setVisibility(View.GONE);

            ImageView eventIcon = v.findViewById(R.id.event_icon);

            // Types other than these five show no icon, as a new row does.
            if(item.type.equalsIgnoreCase("zone_out")) eventIcon.setImageResource(R.drawable.event_zone_out_arrow);
            else if(item.type.equalsIgnoreCase("zone_in")) eventIcon.setImageResource(R.drawable.event_zone_in_arrow);
            else if(item.type.equalsIgnoreCase("custom")) eventIcon.setImageResource(R.drawable.event_sos);
            else if(item.type.equalsIgnoreCase("driver")) eventIcon.setImageResource(R.drawable.event_change_driver);
            else if(item.type.equalsIgnoreCase("overspeed")) eventIcon.setImageResource(R.drawable.event_overspeed);
            else eventIcon.setImageDrawable(null);

        }

        return v;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
