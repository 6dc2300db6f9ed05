/*
 * Wraps java.io.File for the app cache directory and basic file operations, reporting outcomes as
 * booleans instead of exceptions.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileManager
{
    public static String cachesDirectoryPath()
    {
        return Application.context().getCacheDir().getPath();
    }

    public static boolean createDirectoryAtPath(String path, boolean withIntermediateDirectories)
    {
        File dir = new File(path);
        // Also returns false when the directory already exists.
        return withIntermediateDirectories ? dir.mkdirs() : dir.mkdir();
    }

    public static boolean removeItemAtPath(String path)
    {
        // Deletes only a file or an empty directory; anything else returns false.
        return new File(path).delete();
    }

    /**
     * The names in the directory; empty when it is missing.
     */
    public static ArrayList contentsOfDirectoryAtPath(String path)
    {
        String[] names = new File(path).list();
        // Bare names, not full paths; a plain file also gives an empty list.
        return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    public static boolean fileExistsAtPath(String path)
    {
        return new File(path).exists();
    }
}
