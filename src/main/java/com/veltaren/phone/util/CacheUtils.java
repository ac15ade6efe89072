/*
 * Sizes and empties the app's internal cache directory, plus the external one when external
 * storage is mounted. getCacheSize sums file lengths in a recursive walk and formats the total
 * with FileSizeFormatter. clearCache recursively deletes every entry below each root.
 */
package com.veltaren.phone.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's cache directories (internal, and external when mounted): their size and clearing.
 * Both walk the disk, so they run off the main thread.
 */
public final class CacheUtils {

    private CacheUtils() {}

    public static String getCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return FileSizeFormatter.formatSize(size);
    }

    /**
     * Deletes what the cache directories hold; the directories themselves stay.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        // A null directory (getExternalCacheDir can return null) or a missing path counts as zero
        // bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when a directory cannot be listed; such a directory adds nothing.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A directory is emptied first, because File.delete removes only empty directories;
            // the result of each delete is not checked.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
