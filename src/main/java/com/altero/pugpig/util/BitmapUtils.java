/*
 * Reads and writes image files through Android's Bitmap codec, reporting a write failure as false
 * plus a log line.
 */
package com.altero.pugpig.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{
    public static Bitmap decodeFile(String path)
    {
        // Null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static boolean writeToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality)
    {
        try (FileOutputStream out = new FileOutputStream(path))
        {
            // False when the codec fails; quality (0 to 100) is ignored by lossless PNG.
            return bitmap.compress(format, quality, out);
        }
        catch (IOException e)
        {
            PPLog.Log("BitmapUtils: could not write %s: %s", path, e.getLocalizedMessage());
            return false;
        }
    }
}
