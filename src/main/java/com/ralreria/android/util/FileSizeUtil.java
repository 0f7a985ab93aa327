package com.ralreria.android.util;

import android.liqucn.util.FileUtil;

/**
 * A static wrapper that does no formatting of its own.
 */
public class FileSizeUtil {

    /** bytes as B, KB, MB or GB with up to two decimals, e.g. 1.5MB */
    public static String FormetFileSize(long size) {
        return FileUtil.formatFileSize(size);
    }
}
