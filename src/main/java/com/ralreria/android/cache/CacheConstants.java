/*
 * Shared constants for the cache package: log tag, buffer size, the cap on stored entries, HTTP
 * status codes, download destinations, the default storage folder and default durations.
 */
package com.ralreria.android.cache;

import com.ralreria.android.MarketConstants;

public interface CacheConstants {

    static final String TAG = "LiquCache";
    static final int BUFFER_SIZE = 2048;
    /**
     * Upper bound on cache rows: CacheFiles.removeExpiredEntries deletes rows beyond this count
     * after pruning expired ones.
     */
    static final int MAX_CACHES = 2000;

    static final String DEFAULT_USER_AGENT = "Apache-HttpClient/Android";

    static final int STATUS_SUCCESS = 200;
    static final int STATUS_UNKNOWN_ERROR = 491;
    static final int STATUS_FILE_ERROR = 492;

    static final String FILENAME_SEQUENCE_SEPARATOR = "-";
    
    final static int DESTINATION_EXTERNAL = 0;    
    final static int DESTINATION_CACHE = 1;
    
    final static String PACKAGE_NAME = MarketConstants.PACKAGE_NAME;
    final static String DEFAULT_DL_SUBDIR = MarketConstants.PATH_ROOT + "/Cache";
    
    static final String API_SECRET = "YOUR_API_SECRET";

    /**
     * Durations in milliseconds: 3,600,000 (one hour), three hours and three days.
     */
    static final long DEF_FOR_API = 1 * 60 * 60 * 1000;
    static final long DEF_FOR_RAW = 3 * 60 * 60 * 1000;
    static final long DEF_FOR_IMG = 3 * 24 * 60 * 60 * 1000;
}
