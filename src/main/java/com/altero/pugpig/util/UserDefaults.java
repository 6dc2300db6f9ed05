/*
 * Each instance keeps its own editor, so staged values stay invisible to reads, its own boolForKey
 * included, until synchronize() runs.
 */
package com.altero.pugpig.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.altero.pugpig.app.Application;

/**
 * The app's default shared preferences. Values set here are written by synchronize().
 */
public class UserDefaults
{
    private final SharedPreferences preferences;
    /**
     * Values staged here are lost if the instance is dropped before synchronize().
     */
    private final SharedPreferences.Editor editor;

    public UserDefaults()
    {
        Context context = Application.context();
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public boolean boolForKey(String key)
    {
        // A missing key reads as false.
        return preferences.getBoolean(key, false);
    }

    public void setBool(boolean value, String key)
    {
        editor.putBoolean(key, value);
    }

    public void setObject(String value, String key)
    {
        editor.putString(key, value);
    }

    public void synchronize()
    {
        // commit() writes to disk synchronously on the calling thread.
        editor.commit();
    }
}
