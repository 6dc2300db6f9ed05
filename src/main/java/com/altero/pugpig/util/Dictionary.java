/*
 * Wraps an insertion-ordered LinkedHashMap with key-value accessors whose setters take the value
 * first and the key second; a missing key reads as null.
 */
package com.altero.pugpig.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * String keys to objects, kept in insertion order.
 */
public class Dictionary
{
    private final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

    /**
     * Returns the live map, so changes made through it show in this dictionary.
     */
    public Map<String, Object> map()
    {
        return map;
    }

    public ArrayList allKeys()
    {
        // A copy, so removing keys while walking it leaves the walk undisturbed.
        return new ArrayList<>(map.keySet());
    }

    public Object objectForKey(String key)
    {
        return map.get(key);
    }

    public void setObject(Object value, String key)
    {
        map.put(key, value);
    }

    public void removeObjectForKey(String key)
    {
        map.remove(key);
    }

    public void removeObjectsForKeys(ArrayList keys)
    {
        map.keySet().removeAll(keys);
    }

    public void removeAllObjects()
    {
        map.clear();
    }

    /**
     * True for Boolean true, or for a string "yes", "true" or "1" in any letter case.
     */
    public boolean boolForKey(String key)
    {
        Object value = map.get(key);
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof String)
        {
            // Locale.US keeps lower-casing fixed whatever the device language; any other type,
            // such as Integer 1, gives false.
            String s = ((String) value).toLowerCase(Locale.US);
            return s.equals("yes") || s.equals("true") || s.equals("1");
        }
        return false;
    }

    public Object objectForCaseInsensitiveStringKey(String key)
    {
        // Linear scan in insertion order; when keys differ only in case, such as "Store" and
        // "store", the earlier-added one wins.
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            if (entry.getKey().equalsIgnoreCase(key))
                return entry.getValue();
        }
        return null;
    }

    @Override
    public String toString()
    {
        return map.toString();
    }
}
