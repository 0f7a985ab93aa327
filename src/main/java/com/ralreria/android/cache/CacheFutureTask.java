/*
 * Runs a DownloadTask as a FutureTask that yields the fixed result, and keeps the task so getTask
 * can return it.
 */
package com.ralreria.android.cache;

import java.util.concurrent.FutureTask;

public class CacheFutureTask extends FutureTask<Object> {

    private final DownloadTask mTask;
    
    CacheFutureTask(DownloadTask task, Object result) {
        super(task, result);
        mTask = task;
    }

    DownloadTask getTask() {
        return mTask;
    }
}
