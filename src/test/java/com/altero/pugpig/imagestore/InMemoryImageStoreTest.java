/*
 * Checks the in-memory DocumentImageStore through the same page-and-side calls as the disk store.
 * It covers saving, a flag-2 read that returns the very bitmap saved, and removing one side, one
 * page or everything. It also shows that releaseMemory discards stored images.
 */
package com.altero.pugpig.imagestore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InMemoryImageStoreTest
{
    @Test
    public void keepsAndForgetsImagesByPage()
    {
        DocumentImageStore store = (DocumentImageStore) new InMemoryImageStore().init();
        Bitmap left = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        store.saveImage(left, 1, "left");
        store.saveImage(left, 1, "right");
        store.saveImage(left, 11, "left");
        // Pages 11 and 12 sit beside page 1 so that removing page 1 can be seen to leave pages
        // whose numbers start with "1".
        store.saveImage(left, 12, "left");
        assertTrue(store.hasImageForPageNumber(1, "left"));
        assertSame(left, store.imageForPageNumber(1, "left", 2));

        store.removeImageForPageNumber(1, "right");
        assertFalse(store.hasImageForPageNumber(1, "right"));
        store.removeImagesForPageNumber(1);
        assertFalse(store.hasImageForPageNumber(1, "left"));
        assertTrue(store.hasImageForPageNumber(11, "left"));

        store.removeAllImages();
        assertFalse(store.hasImageForPageNumber(11, "left"));
        store.saveImage(left, 2, "left");
        store.releaseMemory();
        assertFalse(store.hasImageForPageNumber(2, "left"));
    }
}
