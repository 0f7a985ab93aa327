/*
 * Adds query parameters to a request's RequestInfo before it is sent. decodeUrl hands off to
 * appendUriParameter, which fills the request's parameter list in place and creates it if absent.
 * It copies the caller's own parameters or, if there are none, a time value. When the clamped auth
 * level is positive, it then appends screen, device, locale and app details. The channel is read
 * once from application meta-data and kept in a static field shared by all instances.
 */
package com.ralreria.android.cache.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.DeviceUtil;

import com.ralreria.android.cache.CacheConstants;
import com.ralreria.android.cache.IUrlTranslator;
import com.ralreria.android.cache.RequestInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 这里是Cache图像和API处理的实现<br/>
 * 对于API, 给URI上加上必要的字段
 */
public class UrlTranslatorImpl implements IUrlTranslator, CacheConstants
{

	/** 参数标签-客户端屏幕信息 宽 */
	private static final String	LABEL_WIDE		= "w";

	/** 参数标签-客户端屏幕信息 高 */
	private static final String	LABEL_HEIGHT	= "h";

	/** 参数标签-客户端屏幕信息 dpi */
	private static final String	LABEL_DPI		= "dpi";

	/** 参数标签-客户端渠道 */
	private static final String	LABEL_CHANNEL	= "channel";

	/** 参数标签-客户端SDK版本 */
	private static final String	LABEL_SDK		= "sdk";

	/** 参数标签-客户端机型 */
	private static final String	LABEL_CLIENT_MODEL			= "model";

	/** 参数标签-客户端语言 */
	private static final String	LABEL_LOCALE				= "locale";

	/** 参数标签-客户端包名 */
	private static final String	LABEL_CLIENT_PACKAGE		= "client_packagename";

	/** 参数标签-客户端版本 */
	private static final String	LABEL_CLIENT_VERSION		= "client_version";

	/** 参数标签-时间参数 */
	private static final String	LABEL_CLIENT_T				= "t";



	/* 渠道名 */
	private static String	mChannel;

	@Override
	public void decodeUrl(Context context, RequestInfo requestInfo)
	{
		appendUriParameter(context, requestInfo);

	}

	/**
	 * 处理API请求的参数问题
	 * 
	 * @param context
	 *            上下文
	 * @param requestInfo
	 *            请求信息
	 */
	private static void appendUriParameter(Context context, RequestInfo requestInfo)
	{
		// requestInfo must not be null, since its fields are read and written directly.
		List<NameValuePair> params = null;

		// 准备参数
		if (null == requestInfo.mRequestParams)
		{
			params = new ArrayList<NameValuePair>();
			// Storing the new list back lets later readers of mRequestParams see everything
			// appended here.
			requestInfo.mRequestParams = params;
		}
		else
		{
			params = requestInfo.mRequestParams;
		}

		/* 传入特殊参数 */
		if (requestInfo.mParams != null)
		{
			// When the caller supplied mParams, they are copied in and no time parameter is added.
			params.addAll(requestInfo.mParams);
		}
		else
		{
			// 主要加入时间参数来防止缓存
			params.add(new BasicNameValuePair(LABEL_CLIENT_T, String
					.valueOf(System.currentTimeMillis() * 2)));
		}

		// 本地强行规约
		int authLevel = requestInfo.mAuthLevel;
		// Clamps to 0..3, but an exact 3 becomes 1, while an out-of-range 7 clamps to 3 and stays
		// 3, and -2 becomes 0. Any result above 0 appends the client info.
		if (authLevel < 0)
		{
			authLevel = 0;
		}
		else if (authLevel > 3)
		{
			authLevel = 3;
		}
		else if (requestInfo.mAuthLevel == 3)
		{
			authLevel = 1;// 这里蛮奇怪的
		}

		// 需要授权时添加操作上的一些数据
		if (authLevel > 0)
		{
			// Pairs go after the request's own parameters, so a name already present appears twice
			// rather than being replaced.
			appendOprationInfo(context, params);
		}
	}

	/**
	 * 追加一些客户端运行环境等信息
	 * 
	 * @param context
	 *            上下文
	 * @param params
	 *            请求参数
	 */
	private static void appendOprationInfo(Context context, List<NameValuePair> params)
	{

		// 屏幕的信息
		Rect screenRect = DeviceUtil.getScreenRect(context);
		// Width and height are taken from the rect's right and bottom edges.
		params.add(new BasicNameValuePair(LABEL_WIDE, String.valueOf(screenRect.right)));
		params.add(new BasicNameValuePair(LABEL_HEIGHT, String
				.valueOf(screenRect.bottom)));

		// 屏幕像素密度
		params.add(new BasicNameValuePair(LABEL_DPI, String
				.valueOf(DeviceUtil.getScreenDensityDpi(context))));

		// Android SDK版本
		params.add(new BasicNameValuePair(LABEL_SDK, DeviceUtil.getSDKVersion()));

		// Android 国际化标识
		params.add(new BasicNameValuePair(LABEL_LOCALE, String
				.valueOf(context.getResources().getConfiguration().locale)));

		// Android 客户端版本
		params.add(new BasicNameValuePair(LABEL_CLIENT_VERSION, String
				.valueOf(ApkUtil.getVersionCode(context))));

		// 渠道信息
		params.add(new BasicNameValuePair(LABEL_CHANNEL, getChannel(context)));

		// 包名
		params.add(new BasicNameValuePair(LABEL_CLIENT_PACKAGE, context.getPackageName()));

	}

	/*
	 * 获取渠道号，渠道号在AndroidManifest.xml中配置。
	 */
	public static String getChannel(Context context)
	{
		// If the key is absent the field stays null and the lookup repeats on each call.
		if (mChannel == null)
		{
			mChannel = (String) readKey(context, "UMENG_CHANNEL");
		}
		return mChannel;

	}

	private static Object readKey(Context context, String key)
	{
		try
		{
			// Returns the meta-data value for key, or null when the package is not found.
			return context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData.get(key);
		}
		catch (PackageManager.NameNotFoundException nnfe)
		{
			return null;
		}
	}



}
