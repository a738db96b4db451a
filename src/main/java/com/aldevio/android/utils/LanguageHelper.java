/*
 * One static lookup of the language part of the activity's current configuration locale.
 */
package com.aldevio.android.utils;

import android.app.Activity;

public class LanguageHelper {
    /** The language code of the activity's current locale, such as "en". */
    public static String getLanguage(Activity activity) {
        return activity.getResources().getConfiguration().locale.getLanguage();
    }
}
