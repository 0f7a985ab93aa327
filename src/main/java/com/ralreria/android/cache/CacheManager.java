/*
 * Process-wide singleton that turns cache registrations into listener callbacks. register and
 * unregister calls are queued as Task objects on a priority queue ordered by resource type, and
 * one worker thread drains that queue. For each registration the worker either answers from a
 * cached file through the data translator, or joins the note to the one DownloadTask kept per
 * RequestInfo in mTasks, with the waiting notes kept in mCacheNotes. The onDownload* methods check
 * API responses, store downloaded files through CacheFiles, send the result to every waiting note
 * and then drop that request's state. Results reach listeners through a main-looper handler or
 * directly on the calling thread.
 */
package com.ralreria.android.cache;

import android.content.Context;
import android.liqucn.util.FileUtil;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralreria.android.cache.exception.CacheException;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class CacheManager {

    /**
     * URLs with these schemes go through the worker queue; any other scheme is translated and
     * answered at once.
     */
    private static final HashSet<String> sNetworkScheme = new HashSet<String>();

    private static CacheManager INSTANCE;

    private static CallbackHandler sCallbackHandler;

    /**
     * Sentinel notify id that _unregister treats as matching every notify id.
     */
    private static final int REQUEST_ID_IMPOSSIBLE = -55536;

    private static final int MSG_CACHE_FAILED = 1;

    private static final int MSG_CACHE_FETCHED = 2;

    private PriorityBlockingQueue<Task> mTaskQueue;

    private ConcurrentHashMap<RequestInfo, DownloadTask> mTasks;

    private ConcurrentHashMap<RequestInfo, HashSet<CacheNote>> mCacheNotes;

    private IDataTranslator mDataTranslator;
    
    private IUrlTranslator mUrlTranslator;

    private final Context mContext;

    private Thread mMainThread;

    static {
        sNetworkScheme.add("http");
        sNetworkScheme.add("ftp");
        sNetworkScheme.add("https");
    }

    private static HashMap<ResType, Integer> sTypeMap = ThreadManager.sTypeMap;
    /**
     * The task with the lower sTypeMap value is polled first. Unregister-by-listener tasks have no
     * RequestInfo and rank 0. Example: if sTypeMap gave api 1 and img 3, a queued api request
     * would be taken before an img one. PriorityBlockingQueue gives no order among equal
     * priorities.
     */
    private static final Comparator<Task> sComparator = new Comparator<Task>() {
        @Override
        public int compare(Task arg0, Task arg1) {
            RequestInfo r0 = null, r1 = null;
            if (arg0.addDownloadTask) {
                r0 = arg0.note.mInfo;
            } else {
                r0 = arg0.taskInfo;
            }
            if (arg1.addDownloadTask) {
                r1 = arg1.note.mInfo;
            } else {
                r1 = arg1.taskInfo;
            }
            int q0 = 0, q1 = 0;
            if (r0 != null) {
                Integer r = sTypeMap.get(r0.mType);
                q0 = r.intValue();
            }
            if (r1 != null) {
                Integer r = sTypeMap.get(r1.mType);
                q1 = r.intValue();
            }
            return q0 - q1;

        }
    };

    /**
     * Bound to the main looper by register, so queued callbacks run handleCallBackMsg on the main
     * thread.
     */
    final class CallbackHandler extends Handler {
        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleCallBackMsg(msg);
        }
    }

    /**
     * _makeCallBack has already put the result in the note, and it sends MSG_CACHE_FAILED only
     * with a CacheException result, so the cast below holds.
     */
    private void handleCallBackMsg(Message msg) {
        CacheNote n = (CacheNote) msg.obj;
        switch (msg.what) {
            case MSG_CACHE_FETCHED:
                if (n.mInfo.mType == ResType.api) {
                    LQLog.logD(CacheConstants.TAG, n.mInfo.mUri + " content: " + n.mResult);
                }
                n.mCacheListener.onCacheSuccess(n.mNotifyID, n.mInfo, n.mResult);
                break;
            case MSG_CACHE_FAILED:
                n.mCacheListener.onCacheFailed(n.mNotifyID, n.mInfo, (CacheException) n.mResult);
                break;
            default:
                break;
        }
    }

    /**
     * Queue item. When addDownloadTask is true it carries a registration note; when false it
     * carries an unregister request, whose taskInfo is null when it should match every request.
     */
    class Task {
        final boolean addDownloadTask;
        RequestInfo taskInfo;
        int notifyID;
        OnCacheListener cacheHandler;
        CacheNote note;
        boolean interupt;

        private Task(boolean addDownloadTask) {
            this.addDownloadTask = addDownloadTask;
        }

        /**
         * Equality uses only notifyID and taskInfo.
         */
        @Override
        public boolean equals(Object object) {
            Task task = (Task) object;
            if (notifyID != task.notifyID) {
                return false;
            }
            if (!taskInfo.equals(task.taskInfo)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Private; instances come only from getInstance.
     */
    private CacheManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    "Context is null,to get the CacheManager,Context is necessary");
        }
        mContext = context;
        mTaskQueue = new PriorityBlockingQueue<Task>(10, sComparator);
        mTasks = new ConcurrentHashMap<RequestInfo, DownloadTask>();
        mCacheNotes = new ConcurrentHashMap<RequestInfo, HashSet<CacheNote>>();
    }

    class MainThread extends Thread {
        /**
         * Never exits. While the queue is empty it sleeps 100 ms and checks again instead of
         * blocking. The identity check makes any second MainThread fail on its first pass.
         */
        public void run() {
            while (true) {
                synchronized (CacheManager.this) {
                    if (mMainThread != this) {
                        throw new IllegalStateException("multiple MainThreads in CacheManager");
                    }
                }

                if (mTaskQueue.isEmpty()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                // Only this worker removes tasks, so after the emptiness check poll returns a
                // task.
                Task task = mTaskQueue.poll();
                if (task.addDownloadTask) {
                    RequestInfo info = task.note.mInfo;
                    // When mUseCache is false the lookup is skipped and a download always starts.
                    if(info.mUseCache){
                        File file = CacheFiles.getCacheFile(mContext, CacheManager.this, info);
                        if (file != null && file.exists()) {
                            if(info.mParams == null){
                                LQLog.logD(CacheConstants.TAG, "find the cache file. url: " + info.mUri + ", params: []");
                            }else{
                                LQLog.logD(CacheConstants.TAG, "find the cache file. url: " + info.mUri + ", params: [" + StringUtil.join(info.mParams, ",") + "]");
                            }
                            // A cache hit answers only this note; mTasks and mCacheNotes are left
                            // untouched.
                            makeCallBack(task.note, Uri.fromFile(file));
                        } else {
                            makeDownloadTask(task.note);
                        }
                    }else{
                        makeDownloadTask(task.note);
                    }
                } else {
                    // A null taskInfo means remove this listener's notes across all requests.
                    if (task.taskInfo == null) {
                        _unregister(task.notifyID, task.cacheHandler, task.interupt);
                    } else {
                        _unregister(task.notifyID, task.taskInfo, task.cacheHandler, task.interupt);
                    }
                }
            }
        }

    };

    /**
     * Starts the single worker lazily, under this instance's lock, on the first queued task.
     */
    private void doHandleTask() {
        synchronized (this) {
            if (mMainThread == null) {
                mMainThread = new MainThread();
                mMainThread.start();
            }
        }
    }

    private void addRegisterTask(CacheNote note) {
        Task task = new Task(true);
        task.note = note;
        mTaskQueue.add(task);
        doHandleTask();
    }

    /**
     * Queued, not applied at once. With interupt true, the download is also cancelled once no note
     * is left for that request.
     */
    public void unregister(int mNotifyID, RequestInfo info, OnCacheListener cacheHandler,
            boolean interupt) {
        Task task = new Task(false);
        task.notifyID = mNotifyID;
        task.taskInfo = info;
        task.cacheHandler = cacheHandler;
        task.interupt = interupt;
        mTaskQueue.add(task);
        doHandleTask();
    }

    /**
     * Removes every note of this listener, whatever its notify id.
     */
    public void unregister(OnCacheListener cacheHandler) {
        unregister(REQUEST_ID_IMPOSSIBLE, cacheHandler, false);
    }

    public void unregister(int mNotifyID, OnCacheListener cacheHandler, boolean interupt) {
        Task task = new Task(false);
        task.notifyID = mNotifyID;
        task.cacheHandler = cacheHandler;
        task.interupt = interupt;
        mTaskQueue.add(task);
        doHandleTask();
    }

    /**
     * An empty URL or a missing scheme is logged and dropped with no callback. Scheme matching
     * ignores case, so "HTTP" is queued like "http".
     */
    public void register(int mNotifyID, RequestInfo info, OnCacheListener cacheHandler) {

        if (TextUtils.isEmpty(info.mUri)) {
            LQLog.logE("The download url is empty.");
            return;
        }

        Uri uri = Uri.parse(info.mUri);
        final String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            LQLog.logE("The download url scheme is empty.");
            return;
        }
        boolean inUIThread = false;
        // Any thread with a Looper counts as a UI thread here. The handler is bound to the main
        // thread's Looper.
        if (Looper.myLooper() != null) {
            inUIThread = true;
        }
        // The handler is created once, and only from a thread that has a Looper. Until then
        // sCallbackHandler stays null and callbacks run directly.
        synchronized (CacheManager.class) {
            if (sCallbackHandler == null) {
                if (inUIThread) {
                    sCallbackHandler = new CallbackHandler(Looper.getMainLooper());
                }
            }
        }
        // The note's inUIThread flag later decides whether its callback is posted to the main
        // thread or run inline.
        final CacheNote note = new CacheNote(info, mNotifyID, cacheHandler, inUIThread);
        if (sNetworkScheme.contains(scheme.toLowerCase())) {
            addRegisterTask(note);
        } else {
            makeCallBack(note, uri);
        }
        
        if(info.mParams == null){
            LQLog.logD(CacheConstants.TAG, "http request. url: " + info.mUri + ", params: []");
        }else{
            LQLog.logD(CacheConstants.TAG, "http request. url: " + info.mUri + ", params: [" + StringUtil.join(info.mParams, ",") + "]");
        }
    }

    /**
     * Without a translator the result stays null, and _makeCallBack reports that as the code -2
     * parse failure.
     */
    private void makeCallBack(CacheNote note, Uri uri) {
        Object result = null;
        if (mDataTranslator != null && uri != null) {
            result = mDataTranslator.translator(mContext, note.mInfo, uri);
        }
        _makeCallBack(note, result);
    }

    /**
     * A non-null translation is written to the cache table, unless it is an API result that fails
     * Helpers.checkResponse; that exception becomes the failure sent to listeners and nothing is
     * cached. A null file gives a null result.
     */
    private void makeCallBacks(RequestInfo info, File file, CacheNote note) {
        if (info == null) {
            return;
        }
        Object result = null;
        if (file != null) {
            result = mDataTranslator.translator(mContext, info, Uri.fromFile(file));
        }
        if (result != null) {
            if (info.mType == ResType.api) {
                try {
                    Helpers.checkResponse((String) result);
                    CacheFiles.insertCache(mContext, info, file);
                } catch (CacheException ex) {
                    result = ex;
                    LQLog.logW(CacheConstants.TAG, ex.toString(), ex);
                }
            } else {
                CacheFiles.insertCache(mContext, info, file);
            }
        }
        _makeCallBacks(info, note, result);
    }

    /**
     * With a note, only that note is answered. Otherwise the request's notes and task are removed
     * from the maps before the saved set is iterated, so each waiting note gets this result once.
     */
    private void _makeCallBacks(RequestInfo info, CacheNote note, Object result) {
        synchronized (this) {
            if (note != null) {
                _makeCallBack(note, result);
            } else {
                HashSet<CacheNote> notes = mCacheNotes.get(info);
                if (notes != null) {
                    _unregister(info, false);
                    mTasks.remove(info);
                    for (CacheNote n : notes) {
                        _makeCallBack(n, result);
                    }
                } else {
                    _unregister(info, false);
                    mTasks.remove(info);
                }
            }
        }
    }

    /**
     * Maps the result to a message: null becomes CacheException code -2, a CacheException becomes
     * a failure, and anything else is a success. The message is posted only if the note came from
     * a looper thread and the handler exists; otherwise it is handled on the current thread and
     * recycled.
     */
    private void _makeCallBack(CacheNote note, Object mResult) {
        if (note.mCacheListener != null) {
            int i;
            if (mResult == null) {
                note.mResult = new CacheException(-2, "unable parse response", null);
                i = MSG_CACHE_FAILED;
            } else if (mResult instanceof CacheException) {
                note.mResult = mResult;
                i = MSG_CACHE_FAILED;
            } else {
                note.mResult = mResult;
                i = MSG_CACHE_FETCHED;
            }

            Message msg = Message.obtain(sCallbackHandler, i, note);
            if (note.mInUIThread && sCallbackHandler != null) {
                msg.sendToTarget();
            } else {
                handleCallBackMsg(msg);
                msg.recycle();
            }
        }
    }

    /**
     * Without interupt the download keeps running; when it finishes it finds no notes and only its
     * task entry is removed.
     */
    private void _cleanTask(RequestInfo info, boolean interupt) {
        DownloadTask _task = mTasks.get(info);
        if (_task != null && interupt) {
            _task.cancel();
            mTasks.remove(info);
        }
        mCacheNotes.remove(info);
    }

    /**
     * The task and note set for info are dropped only once no note is left for it.
     */
    private void _unregister(int mNotifyID, RequestInfo info, OnCacheListener cacheHandler,
            boolean interupt) {
        if (info == null || cacheHandler == null) {
            throw new IllegalArgumentException();
        }
        synchronized (this) {
            HashSet<CacheNote> notes = mCacheNotes.get(info);
            if (notes != null && notes.size() > 0) {
                Iterator<CacheNote> iterator = notes.iterator();
                while (iterator.hasNext()) {
                    CacheNote n = iterator.next();
                    // A note is removed only when both its notify id and its listener (compared
                    // with equals) match.
                    if (n.mNotifyID == mNotifyID && n.mCacheListener.equals(cacheHandler)) {
                        iterator.remove();
                    }
                }
            }
            // A request with no notes at all is also cleaned, which cancels a download left
            // without listeners when interupt is set.
            if (notes == null || notes.isEmpty()) {
                _cleanTask(info, interupt);
            }
        }
    }

    /**
     * Removing map entries while iterating is allowed here because ConcurrentHashMap iterators are
     * weakly consistent and do not throw on concurrent change.
     */
    private void _unregister(int mNotifyID, OnCacheListener cacheHandler, boolean interupt) {

        if (cacheHandler == null) {
            throw new IllegalArgumentException();
        }

        synchronized (this) {
            Iterator<Map.Entry<RequestInfo, HashSet<CacheNote>>> iterator = mCacheNotes.entrySet()
                    .iterator();

            while (iterator.hasNext()) {
                Map.Entry<RequestInfo, HashSet<CacheNote>> entry = iterator.next();
                RequestInfo info = entry.getKey();
                // The set is fetched again from the map instead of via entry.getValue; it may be
                // gone by now, hence the null check.
                HashSet<CacheNote> notes = mCacheNotes.get(info);
                if (notes != null && notes.size() > 0) {
                    Iterator<CacheNote> iterator2 = notes.iterator();
                    while (iterator2.hasNext()) {
                        CacheNote n = iterator2.next();
                        if (n == null || n.mCacheListener == null) {
                            continue;
                        }
                        if (mNotifyID == REQUEST_ID_IMPOSSIBLE || n.mNotifyID == mNotifyID) {
                            if (n.mCacheListener.equals(cacheHandler)) {
                                iterator2.remove();
                                // Drops the request once no listener note is left for it.
                                if (notes.isEmpty()) {
                                    _cleanTask(info, interupt);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops every note for the request. After delivery it is called with interupt false, so the
     * finished task is not cancelled.
     */
    private void _unregister(RequestInfo task, boolean interupt) {
        if (interupt) {
            DownloadTask _task = mTasks.get(task);
            if (_task != null) {
                _task.cancel();
                mTasks.remove(task);
            }
        }
        mCacheNotes.remove(task);
    }

    /**
     * Notes for an equal RequestInfo join the same download, and a task is created only when none
     * exists. start() is called on every registration, including when joining a running task.
     */
    void makeDownloadTask(CacheNote note) {
        final RequestInfo info = note.mInfo;
        synchronized (this) {
            HashSet<CacheNote> notes = mCacheNotes.get(info);
            if (notes == null) {
                notes = new HashSet<CacheNote>();
                mCacheNotes.put(info, notes);
            }
            notes.add(note);

            DownloadTask _task = mTasks.get(info);
            if (_task == null) {
                _task = new DownloadTask(mContext, this, info);
                mTasks.put(info, _task);
            }
            _task.start();
        }
    }

    /**
     * Holds the application context so the singleton does not keep an Activity alive; later calls
     * ignore their context argument.
     */
    public static CacheManager getInstance(Context context) {
        synchronized (CacheManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new CacheManager(context.getApplicationContext());
            }
        }
        return INSTANCE;
    }

    /**
     * A null file yields a null result, so every waiting note gets the code -2 parse failure.
     */
    void onDownloadFailed(RequestInfo info) {
        makeCallBacks(info, null, null);
    }

    /**
     * The exception goes to every waiting note unchanged, and nothing is cached.
     */
    void onDownloadFailed(RequestInfo info, CacheException ex) {
        _makeCallBacks(info, null, ex);
    }

    void onDownloadSuccess(RequestInfo info, File file) {
        makeCallBacks(info, file, null);
    }

    /**
     * String content is checked for API requests but never written to the cache table.
     */
    void onDownloadSuccess(RequestInfo info, String content) {
        if (info == null) {
            return;
        }
        Object result = null;
        if (content != null) {
            result = content;
            if (info.mType == ResType.api) {
                try {
                    Helpers.checkResponse(content);
                } catch (CacheException ex) {
                    result = ex;
                    LQLog.logW(CacheConstants.TAG, ex.toString(), ex);
                }
            }
        }
        _makeCallBacks(info, null, result);
    }

    /**
     * Deletes the rows matching the selection, then the whole app cache directory and the default
     * download folder, whatever the selection was.
     */
    public void cleanCache(String where, String[] selectionArgs) {
        CacheFiles.removeCache(mContext, where, selectionArgs);
        FileUtil.deleteFile(mContext.getCacheDir());
        FileUtil.deleteFile(new File(CacheConstants.DEFAULT_DL_SUBDIR));
    }

    void cleanExpiredCache() {
        CacheFiles.removeExpiredEntries(mContext);
    }

    public void setDataTranslator(IDataTranslator translator) {
        mDataTranslator = translator;
    }
    
    public void setUrlTranslator(IUrlTranslator translator){
        mUrlTranslator = translator;
    }
    
    IUrlTranslator getUrlTranslator(){
        return mUrlTranslator;
    }
}
