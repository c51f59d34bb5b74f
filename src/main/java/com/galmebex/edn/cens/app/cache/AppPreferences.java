/*
 * A string store that keeps each value in its own file under a cache directory and caps the number
 * of files and their total bytes. getInstance keeps one instance per directory and process id in a
 * static map. put writes the file, then DiskCache.recordFile evicts the least recently used files
 * until the new one fits. getAsString first touches the file so it counts as recently used, then
 * reads it whole. If the text starts with an expiry header, ExpiryCodec checks its age, then
 * either strips the header or deletes the entry and returns null.
 */
package com.galmebex.edn.cens.app.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AppPreferences {
    private DiskCache diskCache;
    /**
     * Keyed by the directory's absolute path plus getProcessSuffix(), so each process gets its own
     * instance and its own size and count totals.
     */
    private static Map<String, AppPreferences> instances = new HashMap<String, AppPreferences>();

    /**
     * Returns "_" and the process id, for example "_1234" when the pid is 1234.
     */
    private static String getProcessSuffix()
    {
        int pid = android.os.Process.myPid();

        return "_" + pid;
    }

    public static AppPreferences getInstance(Context mContext) {
        return getInstance(mContext,"ACache");
    }

    public static AppPreferences getInstance(Context mContext, String mark) {
        File f = new File(mContext.getCacheDir(), mark);
        // Allows 50,000,000 bytes and effectively no limit on the file count.
        return getInstance(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static AppPreferences getInstance(File cacheDir, long max_size, int max_count) {
        // Adding a File to a String uses its path, so this lookup key is the same string that the
        // put below stores.
        AppPreferences manager = instances.get(cacheDir.getAbsoluteFile() + getProcessSuffix());
        if (manager == null) {
            manager = new AppPreferences(cacheDir, max_size, max_count);
            instances.put(cacheDir.getAbsolutePath() + getProcessSuffix(), manager);
        }
        return manager;
    }

    private AppPreferences(File cacheDir, long maxSize, int maxCount) {
        // The instance can't be built without its directory, so a failed mkdirs throws rather than
        // leaving a cache that can't write.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        diskCache = new DiskCache(cacheDir, maxSize, maxCount);
    }

    /**
     * The value is written exactly as given. Any expiry header must already be at its start for
     * getAsString to honour it.
     */
    public void put(String key, String value) {
        File file = diskCache.getFile(key);
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is recorded and may trigger eviction even when the
            // write threw. Its size is then whatever length is on disk.
            diskCache.recordFile(file);
        }
    }

    public String getAsString(String key) {
        // Touching before reading refreshes the file's access time, so a read protects it from the
        // next eviction.
        File file = diskCache.touchFile(key);
        if (!file.exists()) return null;

        String text = "";
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));

            char[] buf = new char[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                text += new String(buf, 0, n);
            }

            // Text without a valid header is never treated as expired, so it is returned unchanged
            // by unwrap.
            if (!ExpiryCodec.isExpired(text)) {
                return ExpiryCodec.unwrap(text);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the content was expired. The stale file is deleted so the next read
        // finds nothing. An IOException returns earlier and leaves the file in place.
        remove(key);
        return null;
    }

    public boolean remove(String key) {
        return diskCache.delete(key);
    }

    private static class ExpiryCodec {
        static String unwrap(String str) {
            return extractValue(str);
        }

        /**
         * getBytes uses the platform charset, and hasHeader relies on the 13 digits, '-' and space
         * each being one byte.
         */
        private static boolean isExpired(String value) {
            return isExpired(value.getBytes());
        }

        private static boolean isExpired(byte[] data) {
            String[] components = splitHeader(data);

            if (components != null && components.length == 2) {
                String createTime = components[0];
                // Strips leading zeros from the 13-digit field before parsing it.
                while (createTime.startsWith("0")) {
                    createTime = createTime.substring(1, createTime.length());
                }
                long savedAt = Long.valueOf(createTime);
                long duration = Long.valueOf(components[1]);

                // Lifetime is in seconds and save time in ms. For "1000000000000-60 abc" the entry
                // expires once the clock passes 1000000060000.
                if (System.currentTimeMillis() > (savedAt + duration * 1000)) {
                    return true;
                }
            }
            return false;
        }

        private static String extractValue(String str) {
            if (str != null) {
                byte[] data = str.getBytes();
                if (hasHeader(data)) {
                    // Cuts at the first space, so "1000000000000-60 abc" yields "abc". Any later
                    // spaces stay in the value.
                    str = str.substring(str.indexOf(' ') + 1, str.length());
                }
            }
            return str;
        }

        // Header: 13-digit save time in ms, '-', lifetime in seconds, then a space before the value.
        private static boolean hasHeader(byte[] data) {
            // Requiring the space beyond index 14 ensures the lifetime field has at least one
            // digit.
            return data != null && data.length > 15 && data[13] == '-' && indexOf(data, ' ') > 14;
        }

        private static String[] splitHeader(byte[] data) {
            if (hasHeader(data)) {
                int index = indexOf(data, ' ');
                String header = new String(copyRange(data, 0, 13));
                // The lifetime is taken from just after the '-' up to, but not including, the
                // first space.
                String size = new String(copyRange(data, 14, index));
                return new String[]{header, size};
            }
            else {
                return null;
            }
        }

        private static int indexOf(byte[] data, char c) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Any part of the range past the end of the array is left as zero bytes.
         */
        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0) throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }
    }

    public class DiskCache {

        protected File directory;
        /**
         * Running totals of files and bytes. recordFile and evictOldest keep them, and initialize
         * seeds them.
         */
        private final AtomicInteger currentCount;
        private final AtomicLong currentSize;
        private final int maxFiles;
        private final long maxSize;
        /**
         * Last access time per file, used to choose the eviction victim. The map is synchronized,
         * but iterating it still needs the lock, which evictOldest takes.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(
                new HashMap<File, Long>());

        private DiskCache(File dir, long maxSize, int maxFiles) {
            directory = dir;
            this.maxSize = maxSize;
            this.maxFiles = maxFiles;
            currentSize = new AtomicLong();
            currentCount = new AtomicInteger();
            initialize();
        }

        /**
         * The scan runs on a background thread, so the totals read zero until it finishes. Each
         * existing file's modification time becomes its starting access time.
         */
        private void initialize() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int size = 0;
                    int count = 0;
                    File[] cachedFiles = directory.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += sizeOf(cachedFile);
                            count += 1;
                            fileTimes.put(cachedFile, cachedFile.lastModified());
                        }
                        currentSize.set(size);
                        currentCount.set(count);
                    }
                }
            }).start();
        }

        private void recordFile(File file) {
            // check counts
            int countNow = currentCount.get();
            // Evicts before adding, so a full cache drops its oldest file. With maxFiles 3 and a
            // count of 3, one file goes and the count drops to 2 before rising back to 3.
            while (countNow + 1 > maxFiles) {
                long deltaSize = evictOldest();
                currentSize.addAndGet(-deltaSize);
                countNow = currentCount.addAndGet(-1);
            }
            currentCount.addAndGet(1);

            // check sizes
            long fileSize = sizeOf(file);
            long sizeNow = currentSize.get();
            // Subtracts each evicted file's size until the new file fits. Its own bytes are added
            // only after the loop.
            while (sizeNow + fileSize > maxSize) {
                long deltaSize = evictOldest();
                sizeNow = currentSize.addAndGet(-deltaSize);
            }
            currentSize.addAndGet(fileSize);

            Long now = System.currentTimeMillis();
            // Sets the disk timestamp as well, so the order survives the directory rescan in
            // initialize.
            file.setLastModified(now);
            fileTimes.put(file, now);
        }

        private File touchFile(String key) {
            File file = getFile(key);
            Long now = System.currentTimeMillis();
            // setLastModified fails when no file exists, so a lookup of an absent key adds no map
            // entry.
            if (file.setLastModified(now)) {
                fileTimes.put(file, now);
            }
            return file;
        }

        private File getFile(String key) {
            // The file name is the key's hashCode in decimal, so key "a" is stored as "97".
            File file = new File(directory, key.hashCode() + "");
            return file;
        }

        private boolean delete(String key) {
            // Returns false when no file exists for the key. The map entry goes only after a
            // successful delete.
            File file = touchFile(key);
            boolean val = file.delete();
            if (val) {
                fileTimes.remove(file);
            }
            return val;
        }

        /**
         * Scans every entry for the smallest time. The size is read before deleting so the caller
         * can subtract it, and an empty map yields 0.
         */
        private long evictOldest() {
            if (fileTimes.isEmpty()) return 0;
            Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
            File oldestFile = null;
            Long oldestDate = null;
            synchronized (fileTimes) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldestFile == null) {
                        oldestFile = entry.getKey();
                        oldestDate = entry.getValue();
                    }
                    else {
                        Long entryDate = entry.getValue();
                        if (entryDate < oldestDate) {
                            oldestFile = entry.getKey();
                            oldestDate = entryDate;
                        }
                    }
                }
            }
            long fileSize = sizeOf(oldestFile);
            if (oldestFile.delete()) {
                fileTimes.remove(oldestFile);
            }
            return fileSize;
        }

        /**
         * File.length gives 0 for a file that doesn't exist.
         */
        private long sizeOf(File file) {
            return file.length();
        }
    }

}
