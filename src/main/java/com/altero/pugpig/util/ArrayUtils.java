/*
 * Keeps only the String items that start with prefix, in their order, in a new list; other types
 * are dropped and an empty prefix keeps every string.
 */
package com.altero.pugpig.util;

import java.util.ArrayList;

public class ArrayUtils
{
    public static ArrayList filteredArrayByPrefix(ArrayList array, String prefix)
    {
        ArrayList<String> filtered = new ArrayList<>();
        for (Object item : array)
        {
            if (item instanceof String && ((String) item).startsWith(prefix))
                filtered.add((String) item);
        }
        return filtered;
    }
}
