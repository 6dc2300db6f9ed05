package com.altero.pugpig.ui;

import org.json.JSONException;

/**
 * Lets a test start from the shipped settings and change one of them.
 */
public class TestConfig
{
    public static void reset()
    {
        PPConfig.sharedConfig = null;
    }

    public static void set(String key, Object value) throws JSONException
    {
        PPConfig.sharedConfig().settings.put(key, value);
    }
}
