/*
 * Declares a page-snapshot store: saving, synchronous and threaded lookups, presence checks, and
 * removal by position, by page or of everything.
 */
package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

import com.altero.pugpig.util.RunnableWith;

/**
 * Keeps page snapshots keyed by page number and position ("3", "left").
 */
public interface DocumentImageStore
{
    void releaseMemory();

    void saveImage(Bitmap img, int pn, String pos);

    Bitmap imageForPageNumber(int pn, String pos);

    Bitmap imageForPageNumber(int pn, String pos, int flags);

    /**
     * Hands the bitmap to the completion instead of returning it; what the boolean result means is
     * left to each store.
     */
    boolean threadedImageForPageNumber(int pn, String pos, int priority, RunnableWith<Bitmap> completion);

    boolean hasImageForPageNumber(int pn, String pos);

    void removeImageForPageNumber(int pn, String pos);

    void removeImagesForPageNumber(int pn);

    void removeAllImages();
}
