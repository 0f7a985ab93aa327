package com.ralreria.android.util;

import java.text.DecimalFormat;

public class FileSizeUtil {

    /** bytes as B, KB, MB or GB with up to two decimals, e.g. 1.5MB */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
