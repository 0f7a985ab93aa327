package com.ralreria.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

// 安装apk
class CheckAppInstall {
    companion object {
        @JvmStatic
        fun installApp(mContext: Context, file: File) {
            val intent = Intent(Intent.ACTION_VIEW)
            // From API 24 a content Uri with a read grant is used, because the installer cannot
            // open a raw file Uri from this app.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //添加这一句表示对目标应用临时授权该Uri所代表的文件
                // The authority must equal the provider authority declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                FileProvider.getUriForFile(
                    mContext, mContext.packageName + ".fileProvider", file
                );//通过FileProvider创建一个content类型的Uri
            } else {
                Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Without FLAG_ACTIVITY_NEW_TASK this needs an Activity context.
            ContextCompat.startActivity(mContext, intent, null)
        }
    }
}
