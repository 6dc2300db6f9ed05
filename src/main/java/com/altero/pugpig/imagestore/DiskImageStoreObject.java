/*
 * Per-key entry for DiskImageStore: a flag saying whether the page image is on disk, plus a soft
 * reference to the decoded bitmap so the runtime may reclaim it under memory pressure.
 */
package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

class DiskImageStoreObject
{
    protected SoftReference<Bitmap> image;
    protected boolean onDisk;

    void setOnDisk(boolean onDisk)
    {
        this.onDisk = onDisk;
    }

    boolean onDisk()
    {
        return onDisk;
    }

    void setImage(Bitmap image)
    {
        this.image = (image == null) ? null : new SoftReference<>(image);
    }

    Bitmap image()
    {
        return image != null ? image.get() : null;
    }

    protected Object init()
    {
        return this;
    }
}
