package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's platform list, which is not served: the platforms the code names.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, SINA, TENCENT, DINGTALK, EMAIL, SMS
}
