/*
 * Performs one HTTP GET or POST for a request and streams the body into a file, returning it, or
 * null on failure. simpleDownload sends the request, checks the status, opens the possibly gzipped
 * body and passes it to transferData, which copies chunks through readFromResponse. A State object
 * carries the target file and its stream across these steps so cleanupDestination can close the
 * stream and delete a partial file whichever way control leaves.
 */
package com.ralreria.android.cache;

import android.content.Context;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.LQLog;
import android.liqucn.util.NetworkUtil;
import android.liqucn.util.OKHttpClient;
import android.liqucn.util.StringUtil;
import android.util.Log;

import com.ralreria.android.util.GlobalUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class Downloader {

	private final Context mContext;

	public Downloader(Context context) {
		this.mContext = context;
	}

	/**
	 * Lets Helpers.generateSaveFile pick the target file in internal or external storage.
	 */
	protected File downloadFile(RequestInfo taskInfo, String url) {
		return simpleDownload(taskInfo, url, taskInfo.mRequestParams, null);
	}
	
	/**
	 * Writes into a file chosen by the caller instead of a generated one.
	 */
	public File downloadFile(RequestInfo taskInfo, String url, File dstFile) {
		return simpleDownload(taskInfo, url, taskInfo.mRequestParams, dstFile);
	}

	private File simpleDownload(RequestInfo taskInfo, String url, Object postData,File dstFile) {
		File ret = null;
		State state = new State(url, taskInfo.mType);
		OKHttpClient httpclient = null;
		// Stays STATUS_SUCCESS unless a StopRequest replaces it; the finally block uses it to
		// decide whether the file survives.
		int statusCode = CacheConstants.STATUS_SUCCESS;
		try {
			httpclient = OKHttpClient.newInstance("Liqumarket(" + ApkUtil.getVersionName(this.mContext) + ")" + CacheConstants.DEFAULT_USER_AGENT + DeviceUtil.getDeviceModel(),
					this.mContext);
			HttpResponse response = null;
			if (taskInfo.mResMethod == ResMethod.get) {
				HttpGet httpGet = new HttpGet(url);
				response = httpclient.execute(httpGet);
			} else {
				HttpPost httpPost = new HttpPost(url);
				// A List body is sent as UTF-8 form pairs and a String as a raw UTF-8 body; any
				// other type sends the POST with no body.
				if (postData != null) {
					if ((postData instanceof List<?>))
						httpPost.setEntity(new UrlEncodedFormEntity((List<NameValuePair>) postData, HTTP.UTF_8));
					else if ((postData instanceof String)) {
						httpPost.setEntity(new StringEntity((String) postData, HTTP.UTF_8));
					}
				}
				response = httpclient.execute(httpPost);
			}
			if (LQLog.isLoggableD())
				LQLog.logD(
						CacheConstants.TAG,
						"receive the http response. url: " + url + ", params: ["
								+ StringUtil.makeSafe(postData != null && ((postData instanceof List)) ? StringUtil.join((List) postData, ",") : null) + "]");
			int httpStatus = response.getStatusLine().getStatusCode();
			// Only 2xx passes: a 404, for example, throws StopRequest(404) before any file exists,
			// so the method returns null.
			if (httpStatus < 200 || httpStatus >= 300) {
				throw new StopRequest(httpStatus, "unexpected http status: " + httpStatus);
			}
			InputStream is = openResponseEntity(taskInfo, response);
			byte[] data = new byte[CacheConstants.BUFFER_SIZE];
			if(null == dstFile) {
				// Use the internal cache directory when external storage is not mounted
				int bucketId = !GlobalUtil.isExternalMediaMounted() ? CacheConstants.DESTINATION_CACHE : CacheConstants.DESTINATION_EXTERNAL;
				 state.mFile = Helpers.generateSaveFile(this.mContext,state.mResType,url,bucketId);
			} else {
				state.mFile = dstFile;
			}
			transferData(state, data, is);
		} catch (StopRequest localStopRequest) {
			Log.w(CacheConstants.TAG, "Aborting request for download " + url + ": " + localStopRequest.getMessage());
			statusCode = localStopRequest.mFinalStatus;
		} catch (Throwable th) {
			Log.w(CacheConstants.TAG, "Exception for uri " + url + ": " + th);
			cleanupDestination(state, CacheConstants.STATUS_UNKNOWN_ERROR);
		} finally {
			if (httpclient != null) {
				httpclient.close();
			}
			// On success this only closes the stream and keeps the file; after a StopRequest it
			// deletes the file and clears mFile.
			cleanupDestination(state, statusCode);
		}
		ret = state.mFile;
		return ret;
	}

	private InputStream openResponseEntity(RequestInfo taskInfo, HttpResponse response) throws StopRequest {
		try {
			return OKHttpClient.getUngzippedContent(response.getEntity());
		} catch (IOException ex) {
			logNetworkState();
			throw new StopRequest(CacheConstants.STATUS_UNKNOWN_ERROR, "while getting entity: " + ex.toString(), ex);
		}
	}

	private void transferData(State state, byte[] data, InputStream entityStream) throws StopRequest, IOException, Helpers.GenerateSaveFileError {
		state.mStream = new FileOutputStream(state.mFile);
		// Copies until read returns -1, each chunk at most BUFFER_SIZE bytes.
		while (true) {
			int bytesRead = readFromResponse(data, entityStream);
			if (bytesRead == -1) {
				break;
			}
			state.mStream.write(data, 0, bytesRead);
		}
	}

	private int readFromResponse(byte[] data, InputStream entityStream) throws StopRequest {
		try {
			return entityStream.read(data);
		} catch (IOException ex) {
			logNetworkState();
			throw new StopRequest(CacheConstants.STATUS_UNKNOWN_ERROR, "while reading response: " + ex.toString(), ex);
		}
	}

	private void cleanupDestination(State state, int finalStatus) {
		closeDestination(state);
		// The stream is closed first in every case, so a kept file is left closed.
		if ((state.mFile != null) && (finalStatus != CacheConstants.STATUS_SUCCESS)) {
			state.mFile.delete();
			state.mFile = null;
		}
	}

	private void closeDestination(State state) {
		try {
			if (state.mStream != null) {
				state.mStream.close();
				state.mStream = null;
			}
		} catch (IOException ex) {
			LQLog.logD(CacheConstants.TAG, "exception when closing the file after download : " + ex);
		}
	}

	private void logNetworkState() {
		LQLog.logD(CacheConstants.TAG, "Net " + (NetworkUtil.isNetworkAvailable(this.mContext) ? "Up" : "Down"));
	}

	/**
	 * Extends Throwable so the first catch in simpleDownload takes it apart from other errors and
	 * keeps its status for cleanup.
	 */
	private class StopRequest extends Throwable {
		public int mFinalStatus;

		public StopRequest(int finalStatus, String message) {
			super(message);
			this.mFinalStatus = finalStatus;
		}

		public StopRequest(int finalStatus, String message, Throwable throwable) {
			super(message, throwable);
			this.mFinalStatus = finalStatus;
		}
	}

	private static class State {
		public String mUri;

		public ResType mResType;

		public FileOutputStream mStream;

		public File mFile;

		public State(String uri, ResType resType) {
			this.mUri = uri;
			this.mResType = resType;
		}
	}
}
