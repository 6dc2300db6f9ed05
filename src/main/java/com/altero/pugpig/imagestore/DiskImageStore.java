/*
 * Caches page images keyed by page number and position. Each image is saved as a compressed file
 * under a cache directory, and at most cacheSize decoded bitmaps are kept in memory.
 * hasImageForPageNumber lazily creates a DiskImageStoreObject per key and seeds its on-disk flag
 * from the file system; saveImage and the lookups depend on that entry existing. Saves write the
 * file on a background queue, and a pendingWrites list lets removals cancel writes that have not
 * run yet. Reads fall back from the in-memory soft reference to decoding the file. initWithPath or
 * init must run before any other call, since they create the collections.
 */
package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

import com.altero.pugpig.util.ArrayUtils;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;

public class DiskImageStore implements DocumentImageStore
{
    /**
     * Maps each page key to its DiskImageStoreObject. Entries are created lazily, and the whole
     * map is replaced on every removal, so later lookups rebuild their state from the files.
     */
    protected Dictionary store;
    /**
     * Keys whose bitmaps are held in memory, least recently used first; enqueueImage keeps its
     * length at cacheSize.
     */
    protected ArrayList queue;
    /**
     * Keys with a file write scheduled but not yet run; also the lock that serialises those writes
     * against removals.
     */
    protected ArrayList pendingWrites;
    protected String cacheDir;
    protected int compressQuality;
    protected Bitmap.CompressFormat compressFormat;
    /**
     * Maximum number of decoded bitmaps kept referenced through queue; defaults to 7.
     */
    protected int cacheSize;

    public Object initWithPath(String cacheDir)
    {
        // A relative path is placed under the app caches directory, so "snaps" becomes
        // <caches>/snaps; an absolute path is used as is.
        if (!cacheDir.startsWith("/"))
            cacheDir = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), cacheDir);

        FileManager.createDirectoryAtPath(cacheDir, true);

        // Defaults are JPEG at quality 75 with up to 7 bitmaps in memory. writeImage reads format
        // and quality when each write runs, so later setter calls affect writes still pending.
        setCompressFormat(Bitmap.CompressFormat.JPEG);
        setCompressQuality(75);
        setCacheSize(7);
        setCacheDir(cacheDir);

        setStore(new Dictionary());
        setQueue(new ArrayList());
        setPendingWrites(new ArrayList());

        return this;
    }

    public Object init()
    {
        return initWithPath(FileManager.cachesDirectoryPath());
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat)
    {
        this.compressFormat = compressFormat;
    }

    public Bitmap.CompressFormat compressFormat()
    {
        return compressFormat;
    }

    public void setCompressQuality(int compressQuality)
    {
        this.compressQuality = compressQuality;
    }

    public int compressQuality()
    {
        return compressQuality;
    }

    public void setCacheSize(int cacheSize)
    {
        this.cacheSize = cacheSize;
    }

    public int cacheSize()
    {
        return cacheSize;
    }

    private void setCacheDir(String cacheDir)
    {
        this.cacheDir = cacheDir;
    }

    private String cacheDir()
    {
        return cacheDir;
    }

    private void setStore(Dictionary store)
    {
        this.store = store;
    }

    private Dictionary store()
    {
        return store;
    }

    private void setQueue(ArrayList queue)
    {
        this.queue = queue;
    }

    private ArrayList queue()
    {
        return queue;
    }

    private void setPendingWrites(ArrayList pendingWrites)
    {
        this.pendingWrites = pendingWrites;
    }

    private ArrayList pendingWrites()
    {
        return pendingWrites;
    }

    @Override
    public void releaseMemory()
    {
        // Only drops the bitmaps: entries keep their on-disk flags and queue is left as is, so
        // later reads decode from the files again.
        ArrayList keys = store.allKeys();
        for (int i = 0; i < keys.size(); i++)
        {
            String key = (String) keys.get(i);
            DiskImageStoreObject obj = (DiskImageStoreObject) store.objectForKey(key);
            obj.setImage(null);
        }
    }

    @Override
    public void saveImage(Bitmap img, int pn, String pos)
    {
        // This call also creates the entry for the key when it is missing, which the lookup below
        // depends on; a page already marked on disk is not written again.
        if (hasImageForPageNumber(pn, pos))
            return;

        String key = keyForPageNumber(pn, pos);
        DiskImageStoreObject obj = (DiskImageStoreObject) store.objectForKey(key);
        // Marked on disk at once although the file is written later on a background queue; until
        // then reads are served from the in-memory bitmap.
        obj.setOnDisk(true);

        obj.setImage(img);
        writeImage(img, key);
        enqueueImage(img, key);
    }

    @Override
    public Bitmap imageForPageNumber(int pn, String pos)
    {
        return imageForPageNumber(pn, pos, 0);
    }

    @Override
    public Bitmap imageForPageNumber(int pn, String pos, int flags)
    {
        Bitmap result = null;

        if (hasImageForPageNumber(pn, pos))
        {
            String key = keyForPageNumber(pn, pos);
            DiskImageStoreObject obj = (DiskImageStoreObject) store.objectForKey(key);

            // Memory first, then the file. If neither yields a bitmap, the entry is marked absent
            // and hasImageForPageNumber will report false from then on.
            result = obj.image() != null ? obj.image() : readImageForKey(key);
            if (result == null)
                obj.setOnDisk(false);

            // Flag bit 2 set: hand the image out without keeping it in the memory cache
            if (result != null && (flags & 2) == 0)
            {
                // Re-caching and enqueueing makes this key the most recently used, which may evict
                // the oldest bitmap.
                obj.setImage(result);
                enqueueImage(result, key);
            }
        }

        return result;
    }

    @Override
    public boolean threadedImageForPageNumber(int pn, String pos, final int priority, final RunnableWith<Bitmap> completion)
    {
        // Called only to create the entry for the key; its result is read back through onDisk
        // below.
        hasImageForPageNumber(pn, pos);
        final String key = keyForPageNumber(pn, pos);
        DiskImageStoreObject obj = (DiskImageStoreObject) store.objectForKey(key);

        if (!obj.onDisk())
        {
            // With no file, completion runs at once on the calling thread with null.
            completion.run(null);
            return true;
        }

        // The bitmap is captured now on the calling thread. If it is absent, the file is decoded
        // on the background queue and completion runs there, not on the caller's thread. Bitmaps
        // read this way are not put back into the memory cache.
        final Bitmap image = obj.image();
        Dispatch.globalQueue(priority).post(new Runnable() {
            @Override
            public void run() {
                if (image == null)
                    completion.run(readImageForKey(key));
                else
                    completion.run(image);
            }
        });

        // Returns true on both paths.
        return true;
    }

    @Override
    public boolean hasImageForPageNumber(int pn, String pos)
    {
        String key = keyForPageNumber(pn, pos);
        DiskImageStoreObject obj = (DiskImageStoreObject) store.objectForKey(key);

        // The first lookup for a key checks the file system once; afterwards the cached flag
        // answers.
        if (obj == null)
        {
            obj = (DiskImageStoreObject) new DiskImageStoreObject().init();
            obj.setOnDisk(imageWrittenForKey(key));
            store.setObject(obj, key);
        }

        return obj.onDisk();
    }

    @Override
    public void removeImageForPageNumber(int pn, String pos)
    {
        String key = keyForPageNumber(pn, pos);
        String fileName = fileNameForKey(key);

        synchronized (pendingWrites)
        {
            // Removing the key makes a scheduled write skip. If the write is already running it
            // holds this lock, so removal waits and the file is deleted after it.
            pendingWrites.remove(key);
        }

        FileManager.removeItemAtPath(fileName);

        // All entries and queued keys are discarded, not just this page's; they are rebuilt on
        // demand from the files.
        setStore(new Dictionary());
        setQueue(new ArrayList());
    }

    @Override
    public void removeImagesForPageNumber(int pn)
    {
        // With an empty position the key is the page number and a dash. For example, page 3 gives
        // "3-" and the prefix "snap-3-", which matches "3-left" but not "31-left".
        String key = keyForPageNumber(pn, "");
        String prefix = String.format("snap-%s", key);

        synchronized (pendingWrites)
        {
            int i = pendingWrites.size();
            // Walks backwards so removing by index does not skip the element that shifts into its
            // place.
            while (i-- > 0)
            {
                if (((String) pendingWrites.get(i)).startsWith(key))
                    pendingWrites.remove(i);
            }
        }

        removeFilesStartingWith(prefix);

        setStore(new Dictionary());
        setQueue(new ArrayList());
    }

    @Override
    public void removeAllImages()
    {
        synchronized (pendingWrites)
        {
            pendingWrites.clear();
        }

        removeFilesStartingWith("snap-");

        setStore(new Dictionary());
        setQueue(new ArrayList());
    }

    protected String keyForPageNumber(int pn, String pos)
    {
        // Page 3 at position "left" gives "3-left".
        return String.format("%d-%s", pn, pos);
    }

    private void removeFilesStartingWith(String prefix)
    {
        ArrayList fileNames = FileManager.contentsOfDirectoryAtPath(cacheDir);
        fileNames = ArrayUtils.filteredArrayByPrefix(fileNames, prefix);
        for (int i = 0; i < fileNames.size(); i++)
        {
            String file = (String) fileNames.get(i);
            String path = StringUtils.stringByAppendingPathComponent(cacheDir, file);
            FileManager.removeItemAtPath(path);
        }
    }

    private String fileNameForKey(String key)
    {
        // Key "3-left" maps to <cacheDir>/snap-3-left.jpg. Every file this store writes starts
        // with "snap-", which the prefix deletions rely on.
        return StringUtils.stringByAppendingPathComponent(cacheDir, String.format("snap-%s.jpg", key));
    }

    private boolean imageWrittenForKey(String key)
    {
        return FileManager.fileExistsAtPath(fileNameForKey(key));
    }

    private Bitmap readImageForKey(String key)
    {
        String fileName = fileNameForKey(key);
        if (!FileManager.fileExistsAtPath(fileName))
            return null;

        return BitmapUtils.decodeFile(fileName);
    }

    private void writeImage(final Bitmap image, final String key)
    {
        synchronized (pendingWrites)
        {
            // Registered before posting, so a removal that runs before the write can cancel it.
            pendingWrites.add(key);
        }

        final String cacheFile = fileNameForKey(key);
        // Runs on the global queue at priority -2. The check, the removal and the write all happen
        // under the lock, so no removal can come between them.
        Dispatch.globalQueue(-2).post(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingWrites())
                {
                    // A key absent here was removed after scheduling, so nothing is written.
                    int idx = pendingWrites().indexOf(key);
                    if (idx == -1)
                        return;
                    else
                        pendingWrites().remove(idx);

                    BitmapUtils.writeToFile(image, cacheFile, compressFormat, compressQuality);
                }
            }
        });
    }

    private void enqueueImage(Bitmap image, String key)
    {
        // queue is ordered oldest first; a key already present is moved to the end.
        int idx = queue.indexOf(key);

        if (idx != -1)
        {
            String queuedKey = (String) queue.get(idx);
            // Appending before removing keeps idx valid, since the copy lands after it.
            queue.add(queuedKey);
            queue.remove(idx);
        }
        else
        {
            queue.add(key);

            // Past cacheSize, the oldest key loses its bitmap but keeps its store entry and file,
            // so it can still be read from disk. With cacheSize 7, the eighth distinct key evicts
            // the first.
            if (queue.size() > cacheSize)
            {
                String oldestKey = (String) queue.get(0);
                DiskImageStoreObject oldestObject = (DiskImageStoreObject) store.objectForKey(oldestKey);
                oldestObject.setImage(null);

                queue.remove(0);
            }
        }
    }
}
