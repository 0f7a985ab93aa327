/*
 * Static helpers for the download path: building a request URL, creating a uniquely named target
 * file, and checking a text response for an error payload. generateSaveFile picks the cache or
 * external directory, forms a type-and-time name, makes it unique and creates the empty file
 * before Downloader writes into it.
 */
package com.ralreria.android.cache;

import android.content.Context;
import android.liqucn.CoreConstants;
import android.liqucn.util.LQLog;
import android.liqucn.util.RandomUtil;
import android.liqucn.util.StringUtil;
import android.net.Uri;

import com.ralreria.android.cache.exception.CacheError;
import com.ralreria.android.cache.exception.CacheException;

import java.io.File;
import java.io.IOException;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {
	public static String decodeUrl(Context context, CacheManager cacheManager, RequestInfo taskInfo) {
		// The translator is called before mUri is read, so any change it makes to taskInfo is
		// used.
		cacheManager.getUrlTranslator().decodeUrl(context, taskInfo);
		String url = taskInfo.mUri;
		// For GET, request params go into the query string; for POST, Downloader sends them as the
		// body.
		if ((taskInfo.mResMethod == ResMethod.get) && (taskInfo.mRequestParams != null) && (taskInfo.mRequestParams.size() > 0)) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (NameValuePair param : taskInfo.mRequestParams) {
				builder.appendQueryParameter(param.getName(), param.getValue());
			}
			url = builder.toString();
		}
		if (taskInfo.mResMethod == ResMethod.post) {
			if (StringUtil.isNotEmpty(CoreConstants.POSTIP)) {
				url = url.replace("", CoreConstants.POSTIP);
			}
		} else if (StringUtil.isNotEmpty("")) {
			url = url.replace("", "");
		}
		return url;
	}

	/**
	 * Synchronized so that two threads cannot both see the same name as unused before either
	 * creates it.
	 */
	static synchronized File generateSaveFile(Context context, ResType resType, String url, int destination) throws GenerateSaveFileError, IOException {
		File parent = locateDestinationDirectory(context, destination);

		// The name is <type>-<millis>; chooseUniqueFilename appends a sequence number with no
		// separator, as in <type>-<millis>1.
		String name = resType.name() + "-" + System.currentTimeMillis();
		name = chooseUniqueFilename(parent.getPath() + File.separator + name);
		File ret = new File(name);
		createFile(ret);
		return ret;
	}

	private static File locateDestinationDirectory(Context context, int destination) throws GenerateSaveFileError {
		File ret = null;
		if (destination == CacheConstants.DESTINATION_CACHE) {
			ret = getCacheDestination(context);
		} else {
			ret = getExternalDestination();
		}
		return ret;
	}

	private static File getExternalDestination() throws GenerateSaveFileError {
		File ret = new File(CacheConstants.DEFAULT_DL_SUBDIR);

		if ((!ret.exists()) && (!ret.mkdirs())) {
			throw new GenerateSaveFileError(CacheConstants.STATUS_FILE_ERROR, "unable to create cache downloads directory " + ret.getPath());
		}
		return ret;
	}

	private static File getCacheDestination(Context context) {
		return context.getCacheDir();
	}

	private static String chooseUniqueFilename(String name) throws GenerateSaveFileError {
		String baseName = name;
		int sequence = 1;
		boolean found = false;

		// Tries at most 81 names, 9 per round for count 1, 10, ..., 100000000; after each clash
		// the sequence grows by RandomUtil.randomInt(count) + 1, whose bound rises tenfold per
		// round.
		loop: for (int count = 1; count < 1000000000; count *= 10) {
			for (int index = 0; index < 9; index++) {
				name = baseName + sequence;
				if (!new File(name).exists()) {
					found = true;
					break loop;
				}
				LQLog.logV(CacheConstants.TAG, "file with sequence number " + sequence + " exists");

				sequence += RandomUtil.randomInt(count) + 1;
			}
		}
		if (!found) {
			throw new GenerateSaveFileError(CacheConstants.STATUS_FILE_ERROR, "failed to generate an unused filename on internal download storage");
		}
		return name;
	}

	static boolean createFile(File path) throws IOException {
		File parent = path.getParentFile();
		// Missing parent folders are made first; createNewFile returns false if the file already
		// exists.
		if ((parent != null) && (!parent.exists())) {
			parent.mkdirs();
		}
		return path.createNewFile();
	}

	public static void checkResponse(String result) throws CacheException {
		// A null result passes silently. A trimmed result shaped like a JSON array or object
		// passes unless it contains error_code, and other text throws CacheException with code -1.
		if (result != null) {
			String str = StringUtil.strip(result);
			if ((str.startsWith("[")) && (str.endsWith("]")) || ((str.startsWith("{")) && (str.endsWith("}")))) {
				if (str.indexOf("error_code") < 0) {
					return;
				}
				CacheError error = parseJson(str);
				if (error != null)
					throw new CacheException(error);
				return;
			} else {
				CacheError error = new CacheError(-1, "Ilegal http response.", str);
				throw new CacheException(error);
			}
		}
	}

	private static CacheError parseJson(String result) {
		try {
			// A JSON array containing error_code fails here, as does a missing or non-integer
			// error_code; both surface as RuntimeException, not CacheException.
			JSONObject root = new JSONObject(result);
			int errorCode = root.getInt("error_code");
			String message = root.optString("message");
			return new CacheError(errorCode, message, result);
		} catch (JSONException e) {
			throw new RuntimeException(e.getMessage(), e);
		}

	}

	public static class GenerateSaveFileError extends Exception {
		int mStatus;
		String mMessage;

		public GenerateSaveFileError(int status, String message) {
			this.mStatus = status;
			this.mMessage = message;
		}
	}
}
