/*
 * Holder for one cache row, filled and sorted by CacheFiles.removeExpiredEntries.
 */
package com.ralreria.android.cache;

public final class CacheInfo {
    int id;
    String filePath;
    long expires;
    long updateTime;
    long accessTime;
}
