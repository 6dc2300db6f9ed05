package com.altero.pugpig.util;

public class StringUtils
{
    /**
     * Joins with exactly one '/': "a/" and "/b" give "a/b".
     */
    public static String stringByAppendingPathComponent(String path, String component)
    {
        while (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        while (component.startsWith("/"))
            component = component.substring(1);
        return path + "/" + component;
    }
}
