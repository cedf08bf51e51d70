/*
 * Reports free external storage in whole megabytes.
 */
package com.lenovo.lsf.util;

import android.os.Environment;
import android.os.StatFs;

public class Allocator {

    /**
     * 外部存储的可用空间(MB)，未挂载时为-1
     */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast to long comes before the multiplication, so the product cannot overflow int.
        // For example, 4096 blocks of 4096 bytes is 16777216 bytes, which comes to 16.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
    }
}
