package com.ralreria.android.util;

import android.liqucn.util.HanziToPinyin;

public class PingYinUtil {

    /** pinyin of the Chinese characters without spaces ("微信" gives "weixin"); others are kept */
    public static String getPingYin(String text) {
        String pinyin = HanziToPinyin.getInstance().getPinyin(text);
        // A null from HanziToPinyin is passed back as null instead of failing on replace; only
        // spaces are removed.
        return pinyin == null ? null : pinyin.replace(" ", "");
    }
}
