package com.ralreria.android.okhttp;

import java.io.File;

//下载完成回调
public interface DonwloadResponseListener {
    /**
     * onSuccess(File) runs on the OkHttp callback thread, not the UI thread.
     */
    void onSuccess(File file);
    void onfailure();
    void OnSuccess(long total,long progress,boolean done);
}
