/*
 * Each public method turns one kind of server JSON reply into its model object through JsonUtil.
 * When parsing fails, the raw reply is logged and the method returns null instead of throwing. A
 * few parsers retry after removing every `,""` sequence from the text. Results that carry apps go
 * through processApp, which gives each App a display size string built from its byte size. Most
 * later methods share the generic helper parse for the plain single-type case.
 */
package com.ralreria.android.api;

import android.liqu.market.model.App;
import android.liqu.market.model.AppDetail;
import android.liqu.market.model.AppListWrapper;
import android.liqu.market.model.CategoryList;
import android.liqu.market.model.CommentListWrapper;
import android.liqu.market.model.Config;
import android.liqu.market.model.HomePageWrapper;
import android.liqu.market.model.Patch;
import android.liqu.market.model.Push;
import android.liqu.market.model.RelateAppWrapper;
import android.liqu.market.model.RelateArticleWrapper;
import android.liqu.market.model.States;
import android.liqu.market.model.Update;
import android.liqu.market.model.UserState;
import android.liqu.market.model.WebViewSK;
import android.liqu.market.model.ZhuanTiDetail;
import android.liqucn.market.model.AnswerList;
import android.liqucn.market.model.ArticleComment;
import android.liqucn.market.model.ArticleCommentList;
import android.liqucn.market.model.ArticleDetail;
import android.liqucn.market.model.ArticleListWrapper;
import android.liqucn.market.model.AskDetail;
import android.liqucn.market.model.AskListWrapper;
import android.liqucn.market.model.AskMsgListWrapper;
import android.liqucn.market.model.GuessCategory;
import android.liqucn.market.model.HomeHotKeyword;
import android.liqucn.market.model.State;
import android.liqucn.market.model.UserInfo;
import android.liqucn.util.FileUtil;
import android.liqucn.util.JsonUtil;
import android.liqucn.util.LQLog;

import com.google.gson.reflect.TypeToken;
import com.ralreria.android.util.FileSizeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * api返回结果处理类，负责把Api返回的json信息解析成对应的类型
 * 
 */
public final class ApiResponse {
    /**
     * On failure this logs and retries once after deleting every `,""` (a comma followed by an
     * empty string literal), so `["a",""]` becomes `["a"]`. Only Exception is caught, so an Error
     * from the parser reaches the caller. If the retry also fails, its stack trace is printed and
     * null is returned.
     */
    public static HomePageWrapper getHomePage(String jsonResult) {
        HomePageWrapper result = null;
        try {
            result = JsonUtil.fromJson(jsonResult, HomePageWrapper.class);
        } catch (Exception e) {
            LQLog.logW("解析出错，抛出异常");
            LQLog.logW("parse json error:" + jsonResult);
            LQLog.logE(e.getMessage(), e);
            try {
                jsonResult = jsonResult.replaceAll(",\"\"", "");
                result = JsonUtil.fromJson(jsonResult, HomePageWrapper.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Suggestions arrive as a bare JSON array of strings. The anonymous Gson TypeToken subclass
     * keeps the ArrayList<String> element type that erasure would otherwise lose. Any Throwable
     * yields null.
     */
    public static List<String> getSearchSuggestList(String result) {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        List<String> rawList = null;
        try {
            rawList = JsonUtil.fromJsonToList(result, listType);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
        return rawList;
    }

    /**
     * No retry here: any Throwable is logged with the raw reply and turned into null.
     */
    public static CategoryList getCategoryEntyList(String result) {
        try {
            return JsonUtil.fromJson(result, CategoryList.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The value kept on success is the parse of the raw text, with every App given its size text
     * through processAppList. If any step throws an Exception, the list is parsed again from the
     * text with `,""` removed and then processed. If that fallback fails too, result keeps
     * whatever an earlier step assigned, which may be null.
     */
    public static AppListWrapper getAppList(String jsonResult) {
        AppListWrapper result = null;
        try {
            result = JsonUtil.fromJson(jsonResult.replaceAll(",\"\"", ""), AppListWrapper.class);
            result = JsonUtil.fromJson(jsonResult, AppListWrapper.class);
            processAppList(result);

        } catch (Exception e) {
            LQLog.logW("解析出错，抛出异常");
            LQLog.logW("parse json error:" + jsonResult);
            LQLog.logE(e.getMessage(), e);
            try {
                result = JsonUtil.fromJson(jsonResult.replaceAll(",\"\"", ""), AppListWrapper.class);
                processAppList(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the same `,""`-stripping retry as getHomePage, with no size processing of the articles.
     */
    public static ArticleListWrapper getArticleList(String jsonResult) {
        ArticleListWrapper result = null;
        try {
            result = JsonUtil.fromJson(jsonResult, ArticleListWrapper.class);
        } catch (Exception e) {
            LQLog.logW("解析出错，抛出异常");
            LQLog.logW("parse json error:" + jsonResult);
            LQLog.logE(e.getMessage(), e);
            try {
                result = JsonUtil.fromJson(jsonResult.replaceAll(",\"\"", ""), ArticleListWrapper.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null wrapper or a null list is a no-op, and null entries are skipped by processApp.
     */
    private static void processAppList(AppListWrapper appList) {
        if (appList == null || appList.mAppList == null) {
            return;
        }
        for (App curApp : appList.mAppList) {
            processApp(curApp);
        }
    }

    /**
     * Unlike processAppList, this does not null-check the list, so callers test for null first, as
     * getArticleDetail and getZhuanTiDetail do.
     */
    private static void processCpAppList(List<App> appList) {
        for (App curApp : appList) {
            processApp(curApp);
        }
    }

    /**
     * mSizeText is derived from mSize through FileSizeUtil.FormetFileSize, so any later change to
     * mSize leaves the text stale until this runs again.
     */
    private static void processApp(App app) {
        if (app == null) {
            return;
        }
        app.mSizeText = FileSizeUtil.FormetFileSize(app.mSize);
    }

    /**
     * AppDetail is passed where an App is expected, so the detail gets the same size text as list
     * entries. processApp tolerates a null parse result.
     */
    public static AppDetail getAppDetail(String result) {
        try {
            AppDetail app = JsonUtil.fromJson(result, AppDetail.class);
            processApp(app);
            return app;
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Any Throwable, including one raised while formatting the related apps, makes the whole call
     * return null.
     */
    public static ArticleDetail getArticleDetail(String result) {
        try {
            ArticleDetail articleDetail = JsonUtil.fromJson(result, ArticleDetail.class);
            // Related apps, when present, get their size text filled.
            if (articleDetail != null && articleDetail.mRelateApps != null) {
                processCpAppList(articleDetail.mRelateApps);
            }
            return articleDetail;
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }

    /**
     * This and the single-type parsers below follow one pattern: no retry, no post-processing, and
     * any Throwable is logged with the raw reply and mapped to null.
     */
    public static ArticleCommentList getArticleCommentList(String result) {
        try {
            return JsonUtil.fromJson(result, ArticleCommentList.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }

    public static ArticleComment getCommentDetial(String result) {
        try {
            return JsonUtil.fromJson(result, ArticleComment.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }

    public static CommentListWrapper getCommentList(String result) {
        try {
            return JsonUtil.fromJson(result, CommentListWrapper.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }

    public static RelateArticleWrapper getRelateArticleList(String result) {
        try {
            return JsonUtil.fromJson(result, RelateArticleWrapper.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }

    public static RelateAppWrapper getRelateAppList(String result) {
        try {
            return JsonUtil.fromJson(result, RelateAppWrapper.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }
    
    public static States getStates(String result) {
        try {
            return JsonUtil.fromJson(result, States.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }
    
    public static State getState(String result) {
        try {
            return JsonUtil.fromJson(result, State.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }
    
    public static Update getClientUpdate(String result) {
        try {
            return JsonUtil.fromJson(result, Update.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Uses the same `,""`-stripping retry as getHomePage. The first attempt catches any Throwable,
     * while the retry catches only Exception and reports it with printStackTrace instead of LQLog.
     */
    public static GuessCategory getGuessTags(String result) {
        GuessCategory guessTags = null;

        try {
            guessTags = JsonUtil.fromJson(result, GuessCategory.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);

            try {
                result = result.replaceAll(",\"\"", "");
                guessTags = JsonUtil.fromJson(result, GuessCategory.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return guessTags;
    }

    /**
     * 
     * 返回json到PathList
     * 
     * @param result json字符串
     * @return PathList
     */
    public static List<Patch> getPatchList(String result) {
        List<Patch> list = null;
        try {
            Type listType = new TypeToken<ArrayList<Patch>>() {
            }.getType();

            // The TypeToken supplies the element type, so the list holds Patch objects rather than
            // generic maps.
            list = JsonUtil.fromJsonToList(result, listType);
            // Both size strings are formatted after parsing. A null element throws inside the
            // loop, and because the catch does not reset list, the parsed list is still returned
            // with the remaining entries unformatted.
            if (null != list) {
                for (Patch patch : list) {
                    // 下载大小 显示字符串
                    patch.mNewSizeText = FileUtil.formatFileSize(patch.mNewSize);
                    // 源文件大小 显示字符串
                    patch.mSizeText = FileUtil.formatFileSize(patch.mSize);
                }
            }
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
        }
        return list;
    }

    /**
     * 
     * 返回json到push bean
     * 
     * @param result json字符串
     * @return push bean
     */
    public static Push getPush(String result) {
        // push stays null when parsing throws, so callers must treat null as a failed parse.
        Push push = null;

        try {
            push = JsonUtil.fromJson(result, Push.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
        }
        return push;
    }

    public static Config getConfig(String result) {
        Config config = null;
        try {
            config = JsonUtil.fromJson(result, Config.class);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
        }
        return config;
    }
    
    /**
     * Same pattern as getConfig, applied to the WebViewSK reply.
     */
    public static WebViewSK getSk(String result){
      WebViewSK sk=null;
      try {
    	  sk= JsonUtil.fromJson(result, WebViewSK.class);
    	  } catch (Throwable e) {
               LQLog.logW("parse json error:" + result);
               LQLog.logE(e.getMessage(), e);
                  }
    	  return sk;
        }

    /**
     * Parses a status-style reply into T; null on any parse failure.
     */
    private static <T> T parse(String result, Class<T> clazz) {
        try {
            // The Class token lets one body serve every reply type below. Callers get null on
            // failure and must check for it before use.
            return JsonUtil.fromJson(result, clazz);
        } catch (Throwable e) {
            LQLog.logW("parse json error:" + result);
            LQLog.logE(e.getMessage(), e);
            return null;
        }
    }

    /**
     * From here on, the methods only delegate to parse; getZhuanTiDetail is the one exception,
     * adding size formatting.
     */
    public static UserInfo getUserInfo(String result) {
        return parse(result, UserInfo.class);
    }

    /** send_code reply: mData is the code sent by SMS. */
    public static UserState getCode(String result) {
        return parse(result, UserState.class);
    }

    /** add_user reply: mData is the new user id. */
    public static UserState getUserId(String result) {
        return parse(result, UserState.class);
    }

    public static AskListWrapper getAskList(String result) {
        return parse(result, AskListWrapper.class);
    }

    public static AskDetail getAskDetail(String result) {
        return parse(result, AskDetail.class);
    }

    public static AnswerList getAnswerList(String result) {
        return parse(result, AnswerList.class);
    }

    public static AskMsgListWrapper getMyMsgList(String result) {
        return parse(result, AskMsgListWrapper.class);
    }

    public static HomeHotKeyword getHomeHotKeyword(String result) {
        return parse(result, HomeHotKeyword.class);
    }

    /**
     * Like getAppDetail, the apps get their size text filled.
     */
    public static ZhuanTiDetail getZhuanTiDetail(String result) {
        ZhuanTiDetail detail = parse(result, ZhuanTiDetail.class);
        // A null detail or a null list skips formatting. Unlike getArticleDetail, an exception
        // raised while formatting is not caught here and reaches the caller.
        if (detail != null && detail.mAppList != null) {
            processCpAppList(detail.mAppList);
        }
        return detail;
    }
}
