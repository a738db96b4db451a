/*
 * Gson-mapped event whose field names match the server's JSON keys, plus the text match used by
 * the list filter.
 */
package com.aldevio.android.models;

/**
 * One event of a device, as the server's events API sends it.
 */
public class Event {
    public int device_id;
    public String device_name;
    public String time;
    public String name;
    public String detail;
    public String type;

    /**
     * True when the lowercased text is found in what the row shows: device name, message or details.
     */
    public boolean fitForFilter(String lowercaseText) {
        // Null fields are skipped and time and type are never searched. The argument is not
        // lowercased here, so "GATE" would match nothing.
        for (String shown : new String[]{device_name, name, detail}) {
            if (shown != null && shown.toLowerCase().contains(lowercaseText)) return true;
        }
        return false;
    }
}
