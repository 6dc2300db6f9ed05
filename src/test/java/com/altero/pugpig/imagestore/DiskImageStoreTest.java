/*
 * Exercises DiskImageStore against real files in a "snaps" folder under the caches directory. The
 * tests save bitmaps, wait for the background writes by polling the store's pendingWrites list,
 * then check file names on disk. They also read back through a second store and check removal and
 * in-memory eviction. As the assertions show, images are written as snap-<page>-<side>.jpg and
 * held in memory under keys such as "1-left". setUp points dir and store at the same folder, and
 * onDisk depends on that match.
 */
package com.altero.pugpig.imagestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.altero.pugpig.util.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DiskImageStoreTest
{
    private File dir;
    private DiskImageStore store;

    @Before
    public void setUp()
    {
        // dir is where the store is expected to write and onDisk resolves names against it, so a
        // test using another store's folder reassigns it before checking.
        dir = new File(FileManager.cachesDirectoryPath(), "snaps");
        store = (DiskImageStore) new DiskImageStore().initWithPath("snaps");
    }

    private static Bitmap bitmap(int width, int height)
    {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Waits for the store's background writes: each runs inside the pending-writes lock, after
     * taking its key off the list.
     */
    private static void awaitWrites(DiskImageStore store) throws InterruptedException
    {
        // At most 500 polls with a 10 ms sleep each, so a write that has not finished within
        // roughly five seconds fails the test instead of hanging it.
        for (int i = 0; i < 500; i++)
        {
            // Taking the lock blocks while a write is running, so an empty list seen here means
            // the last write has finished, not just left the list.
            synchronized (store.pendingWrites)
            {
                if (store.pendingWrites.isEmpty())
                    return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("writes still pending");
    }

    private boolean onDisk(String name)
    {
        return new File(dir, name).exists();
    }

    @Test
    public void savesPagesAsFilesThatAnotherStoreReadsBack() throws Exception
    {
        store.saveImage(bitmap(30, 40), 1, "left");
        store.saveImage(bitmap(31, 41), 1, "right");
        store.saveImage(bitmap(32, 42), 11, "left");
        awaitWrites(store);
        // Comparing as sets ignores the order of the directory listing, and requiring exactly
        // these three names also shows no other file was left in the folder.
        assertEquals(new HashSet<>(Arrays.asList("snap-1-left.jpg", "snap-1-right.jpg", "snap-11-left.jpg")),
                new HashSet<>(FileManager.contentsOfDirectoryAtPath(dir.getPath())));

        // A separate instance on the same path shows the files can be found and decoded without
        // relying on the first store's memory.
        DiskImageStore second = (DiskImageStore) new DiskImageStore().initWithPath("snaps");
        assertTrue(second.hasImageForPageNumber(1, "right"));
        assertFalse(second.hasImageForPageNumber(2, "left"));
        Bitmap read = second.imageForPageNumber(11, "left");
        // The 32 by 42 size tells this bitmap apart from the 30 by 40 and 31 by 41 ones saved for
        // the other pages.
        assertEquals(32, read.getWidth());
        assertEquals(42, read.getHeight());

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Bitmap> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // The callback runs on a thread other than the main looper's, so the test waits up to five
        // seconds on a latch rather than reading the result at once.
        second.threadedImageForPageNumber(1, "left", 0, image -> {
            result.set(image);
            thread.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(30, result.get().getWidth());
        assertFalse(thread.get() == Looper.getMainLooper().getThread());

        // The reference starts non-null, so the assertNull below, made with no waiting, proves the
        // callback was called with null for a missing page before the method returned.
        AtomicReference<Bitmap> missing = new AtomicReference<>(bitmap(1, 1));
        second.threadedImageForPageNumber(5, "left", 0, missing::set);
        assertNull(missing.get());
    }

    @Test
    public void removingPageOneLeavesPageElevenAndRemoveAllLeavesNoSnapshot() throws Exception
    {
        store.saveImage(bitmap(10, 10), 1, "left");
        store.saveImage(bitmap(10, 10), 1, "right");
        store.saveImage(bitmap(10, 10), 11, "left");
        awaitWrites(store);

        // Removing one side of page 1 must leave the other side in place.
        store.removeImageForPageNumber(1, "right");
        assertFalse(onDisk("snap-1-right.jpg"));
        assertTrue(store.hasImageForPageNumber(1, "left"));

        // Removing all of page 1 must not touch page 11, whose key and file name also begin with
        // "1".
        store.removeImagesForPageNumber(1);
        assertFalse(onDisk("snap-1-left.jpg"));
        assertTrue(store.hasImageForPageNumber(11, "left"));
        assertFalse(store.hasImageForPageNumber(1, "left"));

        store.removeAllImages();
        // After removeAllImages the folder lists nothing, and the in-memory copies are gone as
        // well, so page 11 is reported missing.
        assertEquals(0, FileManager.contentsOfDirectoryAtPath(dir.getPath()).size());
        assertFalse(store.hasImageForPageNumber(11, "left"));
    }

    @Test
    public void aWriteStillQueuedWhenItsPageIsRemovedDoesNotComeBack() throws Exception
    {
        // Holding the pending-writes lock keeps the background write queued.
        synchronized (store.pendingWrites)
        {
            // Both calls run while the test holds the lock, so the write cannot start until after
            // the remove; the file must still be absent once the queue drains.
            store.saveImage(bitmap(10, 10), 3, "left");
            store.removeImageForPageNumber(3, "left");
        }
        awaitWrites(store);
        assertFalse(onDisk("snap-3-left.jpg"));
    }

    @Test
    public void theEighthPageReadDropsTheOldestBitmapFromMemoryButKeepsItsFile() throws Exception
    {
        // Saving pages 1 to 8 in order must evict only page 1's bitmap, the oldest, while page 2
        // keeps its own.
        for (int page = 1; page <= 8; page++)
            store.saveImage(bitmap(10, 10), page, "left");
        awaitWrites(store);

        // store.store is keyed like "1-left", and each object's image() is the bitmap held in
        // memory, or null once it has been dropped.
        DiskImageStoreObject oldest = (DiskImageStoreObject) store.store.objectForKey("1-left");
        DiskImageStoreObject second = (DiskImageStoreObject) store.store.objectForKey("2-left");
        assertNull(oldest.image());
        assertNotNull(second.image());
        // The evicted page still has its file, so both of these checks succeed by going to disk.
        assertTrue(store.hasImageForPageNumber(1, "left"));
        assertNotNull(store.imageForPageNumber(1, "left"));

        // Flag bit 2 hands the bitmap out without keeping it.
        DiskImageStore fresh = (DiskImageStore) new DiskImageStore().initWithPath(dir.getPath());
        assertNotNull(fresh.imageForPageNumber(5, "left", 2));
        assertNull(((DiskImageStoreObject) fresh.store.objectForKey("5-left")).image());
        // A read without the flag keeps the decoded bitmap in memory.
        assertNotNull(fresh.imageForPageNumber(5, "left"));
        assertNotNull(((DiskImageStoreObject) fresh.store.objectForKey("5-left")).image());
    }

    @Test
    public void initMakesAStoreInTheCachesDirectory() throws Exception
    {
        // init() with no path writes straight into the caches directory, so dir is pointed there
        // before onDisk checks for the file.
        DiskImageStore cacheStore = (DiskImageStore) new DiskImageStore().init();
        cacheStore.saveImage(bitmap(10, 10), 2, "right");
        dir = new File(FileManager.cachesDirectoryPath());
        awaitWrites(cacheStore);
        assertTrue(onDisk("snap-2-right.jpg"));
    }
}
