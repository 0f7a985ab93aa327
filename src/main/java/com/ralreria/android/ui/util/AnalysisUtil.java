/*
 * Sends statistics requests to a URL through CacheManager as API requests with caching turned off,
 * and defines status codes for failed or invalid downloads. The overloads that take a URL return
 * early when it is empty or only whitespace. Otherwise they build a RequestInfo and register it
 * with no callback.
 */
package com.ralreria.android.ui.util;

import android.content.Context;
import android.liqucn.util.StringUtil;
import android.net.Uri;

import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.ResType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 统计工具类，无缓存设置参数
 */
public final class AnalysisUtil {
    public static final int STATUS_APK_INVALID = 1000;

    public static final int STATUS_PATCH_MD5_NOT_MATCH = 1020;// 补丁包 md5 值不匹配
    public static final int STATUS_PATCH_MERGE_ERROR = 1021; // 补丁包 merge 出错

    public static final int STATUS_DATA_PACKAGE_NO_APK = 1030; //下载文件无安装包
    public static final int STATUS_DATA_PACKAGE_INVALID = 1031; //下载文件无法解压

    private AnalysisUtil() {
    }

    public static void analysis(String url, Uri cmd, int category, Map<String, String> params) {
    }

    public static void analysisDownloadSuccess(String url, Uri pkgUri, long timeCost) {
    }

    public static void analysisDownloadFailure(String url, Uri pkgUri) {
    }

    /**
     * Resolves the CacheManager singleton for the context, then follows the URL-only path.
     */
    public static void analysis(Context context, String url) {
        analysis(CacheManager.getInstance(context), url);
    }

    public static void analysis(CacheManager cacheManager, String url) {
        if (StringUtil.isEmptyOrWhitespace(url)) {
            return;
        }
        RequestInfo info = new RequestInfo(ResType.api, url);
        info.setAuthLevel(1);
        info.setExpires(-3);
        // Each call reaches the server instead of being answered from a stored response.
        info.setUseCache(false);
        // The null last argument means no result is handled here.
        cacheManager.register(0, info, null);
    }

    public static void analysis(CacheManager cacheManager, String url, String pkg) {
        if (StringUtil.isEmptyOrWhitespace(url)) {
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The package name goes as a request parameter under the key "package"; a null pkg is
        // still added as the value.
        params.add(new BasicNameValuePair("package", pkg));
        RequestInfo info = new RequestInfo(ResType.api, url);
        info.setParams(params);
        info.setAuthLevel(1);
        info.setExpires(-3);
        info.setUseCache(false);
        cacheManager.register(0, info, null);
    }
}
