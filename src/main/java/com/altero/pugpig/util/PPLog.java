package com.altero.pugpig.util;

import android.util.Log;

public class PPLog
{
    static final String TAG = "PPLog";

    /**
     * Formats with String.format; with no arguments the text is logged as it is, so a '%' in it is
     * safe.
     */
    public static void Log(String format, Object... args)
    {
        Log.i(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
