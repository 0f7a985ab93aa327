package com.ralreria.android.cache;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.LangUtils;

public class RequestInfo {
	/**
	 * Markers for setExpires: -1 and -3 are turned into a lifetime in milliseconds; -2 is stored as
	 * it is, and CacheFiles treats it as never expiring. Any other value is stored as it is.
	 */
	public static final int EXPIRES_DEFAULT		= -1;
	public static final int EXPIRES_NO_LIMIT	= -2;
	public static final int EXPIRES_NO_CACHE	= -3;

	/**
	 * 公开级别，无验证，用于所有人均可访问的资源
	 */
	public static final int AUTHLEVEL_PUBLIC	= 0;
	/**
	 * 客户端验证，用于针对客户端获取验证码时使用
	 */
	public static final int AUTHLEVEL_CLIENT	= 1;
	
	/**
	 * 基础级别，用于针对资源的体现
	 */
	public static final int AUTHLEVEL_BASE		= 0;
	
	/**
	 * 用户级别，用于针对某一指定用户具体的操作实现
	 */
	public static final int AUTHLEVEL_USER		= 2;
	
	/**
	 * 自动级别，由系统依据是否已经登录来自动选定权限级别
	 * 已经登录--> 指定为 AUTHLEVEL_USER
	 * 没有登录--> 指定为 AUTHLEVEL_CLIENT
	 */
	public static final int AUTHLEVEL_AUTO		= 3;
	
	/**
	 * 最大级别
	 */
	public static final int AUTHLEVEL_MAX		= AUTHLEVEL_AUTO;
	
	public boolean	mUseCache	= true;
	public ResType	mType		= ResType.unknow;
	public ResMethod mResMethod	= ResMethod.get;
	public String	mUri		= null;
	public int mAuthLevel		= AUTHLEVEL_CLIENT;
	public long mExpires		= 0;
	public List<NameValuePair> mParams	= null;
	public List<NameValuePair> mRequestParams = null;
	/** 用户传递扩展信息 */
	public Object mObject		= null;
	
	public RequestInfo(final ResType type, final String uri) {
		mType	= type;
		mUri	= uri;
		
		setExpires(EXPIRES_DEFAULT);
		mResMethod	= ResMethod.get;
		mAuthLevel	= AUTHLEVEL_CLIENT;
		mUseCache	= true;
	}
	
	public RequestInfo setAuthLevel(final int level) {
		mAuthLevel = level;
		return this;
	}
	
	public RequestInfo setExpires(final int expires) {
		if (expires == EXPIRES_DEFAULT) {
			// These defaults are in milliseconds.
			if (mType == ResType.api) {
				// 默认 1 小时
				mExpires = CacheConstants.DEF_FOR_API;
			}
			else if (mType == ResType.image)  {
				// 默认 72 小时
				mExpires = CacheConstants.DEF_FOR_IMG;
			}
			else {
				// 默认 3 小时
				mExpires = CacheConstants.DEF_FOR_RAW;
			}
		}
		else if (expires == EXPIRES_NO_CACHE) {
			// 不缓存 ==> 缓存的是 本次请求日期 +  mExpires 所以只需要将mExpires 设置为 0
			mExpires = 0;
		}
		else {
			mExpires = expires;
		}
		return this;
	}
	
	public RequestInfo setUseCache(final boolean cache) {
		mUseCache = cache;
		return this;
	}
	
	public RequestInfo setParams(final List<NameValuePair> params) {
		mParams = params;
		return this;
	}
	
	public RequestInfo setMethod(final ResMethod method) {
		mResMethod = method;
		return this;
	}
	
	@Override
	public int hashCode() {
		// Starts from the identity hash, so two separate objects with the same fields still
		// usually get different hashes. equals is not overridden.
		int hashcode = super.hashCode();
		hashcode = LangUtils.hashCode(hashcode, mType);
		hashcode = LangUtils.hashCode(hashcode, mResMethod);
		hashcode = LangUtils.hashCode(hashcode, mUri);
		hashcode = LangUtils.hashCode(hashcode, mAuthLevel);
		hashcode = LangUtils.hashCode(hashcode, mExpires);
		hashcode = LangUtils.hashCode(hashcode, mParams);
		return hashcode;
	}
}
