/*
 * Turns the content behind a request's Uri into a usable value. API responses become one String
 * and images become a downsampled Drawable, both read through the Context's ContentResolver.
 * translator picks the path from the request's ResType and otherwise hands back the Uri itself.
 * Callers may therefore get a String, a Drawable, a Uri or null. Both readers log their errors and
 * return null rather than throwing.
 */
package com.ralreria.android.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.ralreria.android.cache.IDataTranslator;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.ResType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataTranslatorImpl implements IDataTranslator
{
	/** 日志Tag */
	private static final String	TAG	= DataTranslatorImpl.class.getSimpleName();

	/**
	 * 获取图片数据
	 * 
	 * @param context
	 *            上下文
	 * @param uri
	 *            图片地址
	 */
	private Drawable getImageData(Context context, Uri uri)
	{
		// Stays null when opening or decoding fails, so callers must accept a null Drawable.
		Drawable result = null;

		// 以RGB_565格式、采样率2解码，减少内存占用
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// A sample size of 2 halves each dimension, so a 1000x800 image decodes to 500x400, a
		// quarter of the pixels. RGB_565 also uses 2 bytes per pixel instead of 4.
		options.inSampleSize = 2;

		InputStream inputStream = null;

		// 尝试读取图片
		try
		{
			inputStream = context.getContentResolver().openInputStream(uri);
			// 转成图片文件
			result = new BitmapDrawable(BitmapFactory.decodeStream(inputStream,
					null, options));
		}
		// 如果图片不存在
		catch (FileNotFoundException e)
		{
			Log.e(TAG, "file not found error when create Drawable from URI="
					+ uri, e);

		}
		// 其他异常, 重试一次
		catch (Exception e)
		{
			// Any other error triggers one more decode on the same stream with the same options
			// before giving up.
			Log.e(TAG, "Do retry, after unknow error when create Drawable from URI="
					+ uri, e);

			try
			{
				result = new BitmapDrawable(BitmapFactory.decodeStream(
						inputStream, null, options));

			}
			catch (Exception e1)
			{
				// 如果二次尝试仍然失败, 只能放弃了
				Log.e(TAG, "Failed. Unknow error when create Drawable from URI="
						+ uri, e);

			}
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the result already computed.
			try
			{
				if (null != inputStream)
				{
					inputStream.close();
				}
			}
			catch (Exception e)
			{

			}

		}

		return result;

	}

	/**
	 * 获取API返回的数据, 以字符串形式返回
	 * 
	 * @param context
	 *            上下文
	 * @param uri
	 *            JSON对应的地址
	 */
	private String getAPIData(Context context, Uri uri)
	{
		InputStream inputStream = null;
		BufferedReader reader = null;
		String result = null;

		// 尝试读取json数据
		try
		{
			StringBuffer stringBuffer = new StringBuffer();
			inputStream = context.getContentResolver().openInputStream(uri);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String tempString = null;

			// 逐行读取json字符串
			while ((tempString = reader.readLine()) != null)
			{
				// readLine strips line terminators, so the lines are joined with no separator: a
				// body of three lines "{", "a:1", "}" becomes "{a:1}".
				stringBuffer.append(tempString);
			}
			result = stringBuffer.toString();

		}
		// 如果API未返回
		catch (FileNotFoundException e)
		{
			Log.e(TAG, "file not found error when get api data from URI="
					+ uri, e);

		}
		// 其他异常
		catch (Exception e)
		{
			Log.e(TAG, "Translate to JSONObject failed.", e);
		}
		finally
		{
			try
			{
				if (null != inputStream)
				{
					inputStream.close();
				}
			}
			catch (Exception e)
			{

			}
			try
			{
				if (null != reader)
				{
					reader.close();
				}
			}
			catch (Exception e)
			{

			}

		}
		// Null when the resource cannot be opened or read; an empty body gives an empty string.
		return result;

	}

	/**
	 * 解析二进制数据
	 * 
	 * @param context
	 *            上下文
	 * @param uri
	 *            JSON对应的地址
	 */
	@Override
	public Object translator(Context context, RequestInfo requestInfo, Uri uri)
	{

		ResType resType = (requestInfo != null ? requestInfo.mType : null);

		// 参数不全时直接返回uri
		if (null == context || null == resType || null == uri)
		{
			// A null requestInfo counts as a missing type; the Uri comes back unchanged, or null
			// if uri was null.
			return uri;
		}

		// api yields a String, image a Drawable, and any other type the Uri as is.
		switch (resType)
		{
		case api:
			return getAPIData(context, uri);
		case image:
			return getImageData(context, uri);
		default:
			return uri;
		}
	}

}
