package com.altero.pugpig.util;

import android.content.Context;

import com.altero.pugpig.app.Application;

import java.util.Locale;

public class PPStringUtils
{
    public static String get(int resId)
    {
        return Application.context().getString(resId);
    }

    /**
     * The string resource named "<resId's name>_<key>", or the key itself when there is none.
     */
    public static String getLocalizedStringIndexed(int resId, String key)
    {
        Context context = Application.context();
        String name = context.getResources().getResourceEntryName(resId) + "_" + key;
        int indexedId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return indexedId != 0 ? context.getString(indexedId) : key;
    }

    /**
     * Formats in Locale.US, so numbers never take the user's digits or separators.
     */
    public static String machineFormat(String format, Object... args)
    {
        return String.format(Locale.US, format, args);
    }

    /**
     * "key=value" pairs separated by ';', each split at its first '=' and trimmed. For example,
     * "url=https://a.example/x?b=1;icon=share" gives url and icon.
     */
    public static Dictionary dictionaryFromPugpigPropertyString(String properties)
    {
        Dictionary dictionary = new Dictionary();
        for (String pair : properties.split(";"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0)
                dictionary.setObject(pair.substring(equals + 1).trim(), pair.substring(0, equals).trim());
        }
        return dictionary;
    }
}
