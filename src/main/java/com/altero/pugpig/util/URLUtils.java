/*
 * Parses text into a java.net.URL, turning MalformedURLException into null so callers test the
 * result instead of catching.
 */
package com.altero.pugpig.util;

import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils
{
    /**
     * Null for null or malformed text.
     */
    public static URL URLWithString(String s)
    {
        if (s == null)
            return null;
        try
        {
            return new URL(s);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }
}
