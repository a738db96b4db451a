/*
 * Keeps a list reference and answers the count, the item and the id from it, with the position
 * used as the id.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Base list adapter: holds the array that is shown; subclasses make the rows and the filter.
 */
public abstract class AwesomeAdapter<T> extends BaseAdapter implements Filterable {
    private final Context context;
    private ArrayList<T> array;

    public AwesomeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference, so later changes to that list show through. Nothing here tells the
     * list view to redraw.
     */
    public void setArray(ArrayList<T> array) {
        this.array = array;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Before setArray the adapter reports no rows, and getItem needs a position below
        // getCount.
        return array == null ? 0 : array.size();
    }

    @Override
    public T getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position ids change whenever filtering changes which rows are shown.
        return position;
    }
}
