/*
 * Shared constant defaults: "-" and -1 mark unset text and numbers, plus an empty string.
 */
package com.aldevio.android.constants;

public class Default {
    public static final String UNSET_STRING = "-";
    public static final int UNSET_INT = -1;
    public static final float UNSET_FLOAT = -1;
    public static final String EMPTY_STRING = "";
    public static final String APP_VERSION = "N";
}
