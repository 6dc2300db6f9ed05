/*
 * Keeps page images only in a map keyed "<page>-<position>", with no files and no background work.
 * releaseMemory and removeAllImages both empty the map, so releasing memory loses every image.
 * threadedImageForPageNumber returns false without ever calling its completion.
 */
package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

import com.altero.pugpig.util.ArrayUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.RunnableWith;

import java.util.ArrayList;

public class InMemoryImageStore implements DocumentImageStore
{
    protected Dictionary store;

    public Object init()
    {
        setStore(new Dictionary());

        return this;
    }

    private void setStore(Dictionary store)
    {
        this.store = store;
    }

    private Dictionary store()
    {
        return store;
    }

    public void releaseMemory()
    {
        store.removeAllObjects();
    }

    public void saveImage(Bitmap img, int pn, String pos)
    {
        store.setObject(img, keyForPageNumber(pn, pos));
    }

    public Bitmap imageForPageNumber(int pn, String pos)
    {
        return (Bitmap) store.objectForKey(keyForPageNumber(pn, pos));
    }

    public Bitmap imageForPageNumber(int pn, String pos, int flags)
    {
        // The flags are ignored.
        return imageForPageNumber(pn, pos);
    }

    @Override
    public boolean threadedImageForPageNumber(int pn, String pos, int priority, RunnableWith<Bitmap> completion)
    {
        return false;
    }

    public boolean hasImageForPageNumber(int pn, String pos)
    {
        return store.objectForKey(keyForPageNumber(pn, pos)) != null;
    }

    public void removeImageForPageNumber(int pn, String pos)
    {
        store.removeObjectForKey(keyForPageNumber(pn, pos));
    }

    public void removeImagesForPageNumber(int pn)
    {
        ArrayList keys = store.allKeys();
        // Page 3 gives the prefix "3-", which matches "3-left" but not "31-left".
        String pattern = String.format("%d-", pn);
        keys = ArrayUtils.filteredArrayByPrefix(keys, pattern);
        store.removeObjectsForKeys(keys);
    }

    public void removeAllImages()
    {
        store.removeAllObjects();
    }

    private String keyForPageNumber(int pn, String pos)
    {
        return String.format("%d-%s", pn, pos);
    }
}
