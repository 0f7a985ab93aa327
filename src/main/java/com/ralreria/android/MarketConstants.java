/*
 * Gathers the string literals the app's components must agree on: Intent extra keys, broadcast
 * action names, server endpoints and storage paths. Most endpoint constants are built by appending
 * an "op" query parameter to the single base request URL, so changing that base moves all of them
 * together. Apart from one launcher package-name set, which a static initializer fills when the
 * class first loads, nothing here changes after class initialisation.
 */
package com.ralreria.android;

import java.util.HashSet;
import java.util.Set;

/**
 * The class is final and every member is static, so it is only a holder for shared values and
 * cannot be subclassed.
 */
public final class MarketConstants {

    public static final String TAG = "liqu_market";

    /**
     * Taken from this class's own package at class-initialisation time rather than written as a
     * literal, so it follows a package rename; it is not a compile-time constant, and PATH_ROOT
     * reads it by simple name, so it must stay declared above PATH_ROOT.
     */
    public static final String PACKAGE_NAME = MarketConstants.class.getPackage().getName();

    public static final String FILE_ACCOUNT = "account";

    /**
     * Bundle keys for Intent extras; the sending and receiving sides must both use these
     * constants, because a key spelled differently on either side makes the reader get null or its
     * default.
     */
    public static final String EXTRA_APPLIST_TYPE = "extra_applist_type";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CATEGORY_PARENTID = "extra_category_parentid";
    public static final String EXTRA_CATEGORY_SUBINDEX = "extra_category_subindex";
    public static final String EXTRA_CATEGORY_SUBLIST = "extra_category_sublist";
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";

    public static final String EXTRA_FILE = "extra_file";
    public static final String EXTRA_VERSION_CODE = "extra_version_code";
    public static final String EXTRA_IS_HIGHDOWN = "extra_is_highdown";

    /**
     * Unlike the keys around it, this value has no "extra_" prefix, so any code that reads the
     * extra by its literal must use "versionname" exactly.
     */
    public static final String EXTRA_VERSION_NAME = "versionname";
    public static final String EXTRA_ITEM = "extra_item";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_TYPE = "extra_type";

    public static final String EXTRA_SHOW_GO_HOME = "extra_show_go_home";

    public static final String EXTRA_EXIT_TO_MAIN = "extra_exit_to_main";

    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

    /**
     * Custom broadcast action names that share one prefix; receivers match the full string, so a
     * change here must be made for sender and receiver at once.
     */
    public static final String ACTION_AUTO_UPDATE = "liqu.intent.action.AUTO_UPDATE";

    public static final String ACTION_ASYNC_INSTALL = "liqu.intent.action.ASYNC_INSTALL";
    public static final String ACTION_ASYNC_UNINSTALL = "liqu.intent.action.ASYNC_UNINSTALL";

    /**
     * These five actions each report one stage of an install or uninstall, so a listener that
     * tracks a package registers for the stages it needs.
     */
    public static final String ACTION_PACKAGE_INSTALLING = "liqu.intent.action.APK_INSTALLING";
    public static final String ACTION_PACKAGE_UNINSTALLING = "liqu.intent.action.APK_UNINSTALLING";
    public static final String ACTION_PACKAGE_INSTALLED = "liqu.intent.action.APK_PACKAGE_INSTALLED";
    public static final String ACTION_PACKAGE_UNINSTALLED = "liqu.intent.action.APK_PACKAGE_UNINSTALLED";
    public static final String ACTION_PACKAGE_INSTALL_FAIL = "liqu.intent.action.APK_PACKAGE_INSTALL_FAIL";

    public static final String ACTION_DOWNLOAD_FINISH = "liqu.intent.action.DOWNLOAD_FINISH";
    public static final String ACTION_DOWNLOAD_SUCCESS = "liqu.intent.action.DOWNLOAD_SUCCESS";
    public static final String ACTION_DELETE_FILE = "liqu.intent.action.DELETE_FILE";
    public static final String ACTION_DELETE_ALL_FILE = "liqu.intent.action.DELETE_ALL_FILE";

    public static final String ACTION_REDOWNLOAD = "liqu.intent.action.REDOWNLOAD";

    public static final String ACTION_UPDATE_IGNORE_ADD = "liqu.intent.action.UPDATE_IGNORE_ADD";

    public static final String ACTION_UPDATE_IGNORE_REMOVE = "liqu.intent.action.UPDATE_IGNORE_REMOVE";

    public static final String ACTION_UPDATE_NUM_CHANGE = "liqu.intent.action.UPDATE_NUM_CHANGE";
    public static final String ACTION_DOWNLOAD_CANCEL = "liqu.intent.action.DOWNLOAD_CANCEL";
    public static final String ACTION_UPDATE_NOTIFICATION_OPEN = "liqu.intent.action.UPDATE_NOTIFICATION_OPEN";

    public static final String ACTION_CHANGE_NIGHT_MODEL = "liqu.intent.action.change.night.model";

    public static final String ACTION_CHANGE_INSTALL_APK_ERROR = "liqu.intent.action.install.apk.error";

    public static final String ACTION_PUSH = "liqu.intent.action.PUSH";

    public static final String ACTION_PUSH_WAKEUP = "liqu.intent.action.PUSH_WAKEUP";

    public static final String ACTION_SIGNATURES_DOWNLOAD = "liqu.intent.action.SIGNATURES_DOWNLOAD";

    // url
    public static final String URL_BASE = "https://appserver-android.appstore.example/request_v10.php" ;

    /**
     * The count-host endpoints below are full literals that do not derive from URL_BASE, so
     * changing the base URL does not move them.
     */
    public static final String URL_REPLY_COMMENT = "https://count.appstore.example/api/ajax.php?action=post&api=v7&type=comment_replys&from_type=liqumarket_android";

    public static final String URL_COMMENT_UP = "https://count.appstore.example/api/ajax.php?action=post&type=up_comment";

    /**
     * Carries no query string, so callers must supply every request parameter themselves.
     */
    public static final String URL_COMMIT = "https://count.appstore.example/api/ajax.php";

    public static final String URL_ARTICLE_UP = "https://count.appstore.example/api/ajax.php?action=post&type=up_article";

    /**
     * Each URL from here on appends "?op=..." to URL_BASE and so already opens the query string;
     * extra parameters must be joined with "&". For example, URL_HOMEPAGE is URL_BASE followed by
     * "?op=homepage".
     */
    public static final String URL_ALL_TAG_LIST = URL_BASE + "?op=all_tag";

    public static final String URL_TAG_LIST = URL_BASE + "?op=tag_list";

    public static final String URL_SUGGEST_LIKE = URL_BASE + "?op=guess_like";

    public static final String URL_HOMEPAGE = URL_BASE + "?op=homepage";

    public static final String URL_APP_RANK_LIST = URL_BASE + "?op=bangdan_list";

    public static final String URL_REQUIRED_SOFT = URL_BASE + "?op=bibei";

    public static final String URL_PATCH_LIST = URL_BASE + "?op=increment_update";

    /**
     * The nodeid value is fixed here, while URL_CATEGRYSOFT_LIST below leaves it open.
     */
    public static final String URL_SOFT_LIST = URL_BASE + "?op=app_list&nodeid=rj";
    
    public static final String URL_DJ_GAME_LIST = URL_BASE + "?op=app_list&nodeid=dj";

    /**
     * Ends with an empty "nodeid=", so the caller appends the id directly; appending "12" gives
     * URL_BASE + "?op=app_list&nodeid=12".
     */
    public static final String URL_CATEGRYSOFT_LIST = URL_BASE + "?op=app_list&nodeid=";

    public static final String URL_APP_DETAIL = URL_BASE + "?op=app_info";

    public static final String URL_APP_UPDATE = URL_BASE + "?op=app_update";

    public static final String URL_APP_RELATE_ARTICLES = URL_BASE + "?op=get_relate_articles";

    public static final String URL_APP_RELATE_APPS = URL_BASE + "?op=get_relate_apps";

    public static final String URL_ARTICLE_DETAIL = URL_BASE + "?op=article_info";

    public static final String URL_COMMENT_DETAIL = URL_BASE + "?op=comment_replys";

    public static final String URL_SEARCH = URL_BASE + "?op=app_search";
    
    public static final String URL_CONFIG = URL_BASE + "?op=get_extrac_config";

    public static final String URL_PUSH = URL_BASE + "?op=movement";

    public static final String CATEGORY_LIST = URL_BASE + "?op=category";

    /**
     * This and the next three endpoints receive counters (launches, first launch, downloads,
     * detail views) rather than returning content lists.
     */
    public static final String URL_ANALYSIS_LAUNCH = URL_BASE + "?op=boot";    // 启动量统计地址api


    public static final String URL_ANALYSIS_FIRST_LAUNCH = URL_BASE + "?op=first_boot"; //首次启动api

    public static final String URL_DOWNLOAD_COUNT_LAUNCH = URL_BASE + "?op=download_count";// app下载量上传api

    public static final String URL_APP_INFO_LAUNCH = URL_BASE + "?op=hits_count";// app信息查看量api

    public static final String URL_CLIENT_UPDATE = URL_BASE + "?op=check_update_self"; //更新信息地址

    public static final String URL_ANALYTIC_LH = URL_BASE + "?op=Lh";


    /**
     * Public, static and not final, it is an ordinary HashSet that the static block below fills
     * when the class initialises; lookups compare the exact, case-sensitive package name string.
     */
    public static Set<String> sSupportLauncher = new HashSet<String>();


    /**
     * Built from PACKAGE_NAME under the app's private data directory; PATH_WALLPAPER nests under
     * it, so both move if the package name changes.
     */
    public static final String PATH_ROOT = "/data/data/" + PACKAGE_NAME + "/LiQuMarket";

    public static final String PATH_WALLPAPER = PATH_ROOT + "/Wallpaper";

    public static final String WEIXIN_URL = "http://www.appstore.example";

    static {
        // Runs once, after the field initialisers above it, and adds six package names to
        // sSupportLauncher.
        sSupportLauncher.add("com.Dean.launcher");
        sSupportLauncher.add("com.gau.go.launcherex");
        sSupportLauncher.add("com.miui.mihome2");
        sSupportLauncher.add("com.moxiu.launcher");
        sSupportLauncher.add("com.nd.android.pandahome2");
        sSupportLauncher.add("com.dianxinos.dxhome");
    }

}
