/*
 * Extracts a data package zip into the root of external storage on a background task, showing
 * percent progress, then installs the first extracted APK or marks the package record installed.
 * onCreate reads the path and optional package name from the intent, and quits with a toast and a
 * failure broadcast when the path is missing or storage is not mounted. Otherwise setupViews
 * builds the progress dialog and setupData starts the task. The unzip loop runs on the worker
 * thread, and mAbort carries the cancel button's request into it.
 */
package com.ralreria.android.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.FileUtil;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.liqucn.util.codec.MD5;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.R;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.util.AnalysisUtil;
import com.ralreria.android.util.GlobalUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DataPackageUnzipActivity extends BaseActivity {

    public static final String EXTRA_PATH = "extra_path";
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";

    private String mPath;// 数据包文件路径
    private TextView mProgressTextView;// 解压进度
    /**
     * Volatile because the cancel button writes it on the UI thread while unzip reads it on the
     * worker thread.
     */
    private volatile boolean mAbort;

    /**
     * Stays null when no package name extra is given, and then the analytics events and the state
     * update are skipped.
     */
    private PackageInfos mPackageInfos;

    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_package_unzip);

        mPath = getIntent().getStringExtra(EXTRA_PATH);

        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        if (StringUtil.isNotEmpty(packageName)) {
            ContentResolver contentResolver = getContentResolver();
            mPackageInfos = PackageInfos.getPackageInfo(contentResolver, packageName);
        }

        // A null path and an unmounted external medium are treated alike: the user sees a toast
        // and the activity closes before any view is set up.
        if (mPath == null || !GlobalUtil.isExternalMediaMounted()) {
            GlobalUtil.shortToast(this, R.string.toast_data_package_non_sdcard);

            // This is the only place the failure broadcast is sent; extraction failures later only
            // toast and finish.
            sendInstallFailureBroadcast();
            finish();
        } else {
            mAbort = false;
            setupViews();
            setupData();
        }
    }

    /**
     * Back is swallowed so that the cancel button is the only way to leave while extraction runs.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void setupViews() {
        TextView textView = (TextView) findViewById(R.id.dialog_title);
        textView.setText(R.string.dialog_data_package_unzip_title);

        mProgressTextView = (TextView) findViewById(R.id.progress_text);
        mProgressTextView.setText("0%");

        Button button = (Button) findViewById(R.id.button1);
        button.setText(R.string.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before finish so the worker stops at its next entry and
                // onPostExecute ignores the result.
                mAbort = true;
                finish();
            }
        });
    }

    @Override
    protected void setupData() {
        new AsyncTask<Void, Integer, File>() {

            // Entry count from the central directory, read before extraction; it is the
            // denominator for the percentage.
            private int mSize;

            @Override
            protected File doInBackground(Void... params) {
                File file = null;
                try {
                    // ZipFile is opened only to count entries; if it throws, unzip never runs,
                    // file stays null and the 1031 event is reported.
                    ZipFile zipFile = new ZipFile(mPath);
                    mSize = zipFile.size();
                    file = unzip(new File(mPath), Environment.getExternalStorageDirectory());
                    zipFile.close();
                } catch (IOException e) {
                    LQLog.logE(DataPackageUnzipActivity.this, e.toString(), e);

                    if(mPackageInfos != null) {
                        Map<String, String> map = new HashMap<>();
                        File dataPackageFile = new File(mPath);
                        map.put("size", Long.toString(dataPackageFile.length()));
                        try {
                            map.put("md5", MD5.getFileMD5(dataPackageFile));
                        } catch (Exception e1) {
                            //Ignore
                        }
                        // Reports the unreadable package with its byte size and MD5. The MD5 is
                        // left out if hashing fails. Because file is null, onPostExecute then
                        // reports 1030 as well.
                        AnalysisUtil.analysis(mPackageInfos.getPackageName(), mPackageInfos.getDownloadUri(), 1031,map);
                    }
                }
                return file;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Integer division truncates, for example 1 of 3 entries gives 33% and 3 of 12
                // gives 25%.
                int progress = values[0] * 100 / mSize;
                mProgressTextView.setText(progress + "%");
            }

            @Override
            protected void onPostExecute(File file) {
                // After a cancel the activity is already finishing, so no toast or install
                // follows.
                if (mAbort) {
                    return;
                }

                // Null means the zip failed, held no .apk entry, or extraction stopped on abort.
                if(file == null) {
                    if(mPackageInfos != null) {
                        AnalysisUtil.analysis(mPackageInfos.getPackageName(), mPackageInfos.getDownloadUri(), 1030,null);
                        GlobalUtil.shortToast(DataPackageUnzipActivity.this, R.string.toast_apk_invalid);
                    }
                    GlobalUtil.shortToast(DataPackageUnzipActivity.this, R.string.toast_apk_invalid);
                    finish();
                } else {
                    GlobalUtil.shortToast(DataPackageUnzipActivity.this, R.string.toast_data_package_unzip_success);
                    installApk(file);
                }
            }

            // Starts the installer only when the extracted APK's version code is above the one
            // installed. Otherwise the record is marked installed, unless the APK cannot be read.
            private void installApk(File file) {
                // A null result means the APK info could not be read, which skips both the install
                // and the state change.
                App app = ApkUtil.getApkFileInfo(DataPackageUnzipActivity.this, file);
                if (app != null) {
                    int versionCode = ApkUtil.getVersionCode(DataPackageUnzipActivity.this, app.mPackageName);
                    // Only a strictly higher version starts the installer; for example 12 over an
                    // installed 10 installs, while 10 over 10 falls through to marking the record
                    // installed.
                    if (app.mVersionCode > versionCode) {
                        GlobalUtil.startAppInstall(DataPackageUnzipActivity.this, file);
                        finish();
                        return;
                    }
                }

                if (app != null && mPackageInfos != null) {
                    mPackageInfos.setState(PackageState.INSTALLED);
                    mPackageInfos.commitChange(getContentResolver());
                }
                finish();
            }

            // Writes each entry under targetDir. Only the first entry ending in .apk is returned,
            // so later APKs are extracted but ignored. Errors are logged rather than thrown and
            // null is returned, though partial output can remain.
            public File unzip(File zipFile, File targetDir) {
                File apkFile = null;
                ZipInputStream zis = null;
                FileOutputStream fos = null;
                try {
                    zis = new ZipInputStream(new FileInputStream(zipFile));
                    int count = 0;
                    ZipEntry entry;
                    while ((entry = zis.getNextEntry()) != null) {
                        // Checked once per entry, so an entry already being written is finished
                        // before the abort takes effect.
                        if (mAbort) {
                            return null;
                        }

                        LQLog.logD("unzip " + entry.getName() + " for " + zipFile.getAbsolutePath());

                        // Entry names are resolved against targetDir; the canonical-path test
                        // below drops names such as "../x" that resolve outside it.
                        File file = new File(targetDir, entry.getName());
                        // 跳过指向目标目录之外的条目
                        if (!file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                            // Skipped entries still count toward progress so the percentage can
                            // reach 100.
                            count++;
                            publishProgress(count);
                            continue;
                        }
                        if (entry.isDirectory()) {
                            file.mkdirs();
                        } else {
                            // String.equals makes the match case-sensitive, and directory entries
                            // never reach this test.
                            if (apkFile == null && FileUtil.getFileSubfix(file.getAbsolutePath()).equals(".apk")) {
                                apkFile = file;
                            }
                            // A nested file may arrive before, or without, its own directory
                            // entry, so parent folders are created here.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }

                            byte[] buffer = new byte[1024];
                            int len = 0;
                            // A write failure leaves this file truncated and ends extraction.
                            try {
                                fos = new FileOutputStream(file);
                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // not of the whole archive.
                                while ((len = zis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                            } catch (Exception e) {
                                LQLog.logE(e.toString(), e);
                                // Rethrowing sends control to the outer catch, which discards
                                // apkFile even if it was already written.
                                throw e;
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }

                        count++;
                        publishProgress(count);
                    }
                } catch (Exception e) {
                    LQLog.logE(e.toString(), e);
                    // Any failure makes the whole extraction count as failed, so no partially
                    // extracted APK is installed.
                    apkFile = null;
                } finally {
                    if (zis != null) {
                        try {
                            zis.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return apkFile;
            }
        }.execute();
    }

    private void sendInstallFailureBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process see it.
        Intent intent = new Intent("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
