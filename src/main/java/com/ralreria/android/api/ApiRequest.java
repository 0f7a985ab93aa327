/*
 * Builds RequestInfo descriptors for the app's HTTP API. Each static method chooses an endpoint,
 * collects form parameters as NameValuePairs and sets cache options, then returns the descriptor
 * for other code to run. Signed requests send t as twice the current milliseconds and ck as the
 * MD5 hex of cert_key_custom, the unmultiplied milliseconds and a request-specific value. Paging
 * methods pass a non-empty next-page URL through instead of rebuilding. Many methods share
 * getOpRequest for the op URL and getUserParams for the stored user id, and the comment and
 * up-vote builders first clear the static CoreConstants.POSTIP.
 */
package com.ralreria.android.api;

import android.content.Context;
import android.liqu.market.util.ApkUtil;
import android.liqucn.CoreConstants;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.StringUtil;
import android.liqucn.util.codec.MD5;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.account.Account;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.ResMethod;
import com.ralreria.android.cache.ResType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ApiRequest {
	/**
	 * Prefix of every ck digest, read on each getCertKey call. Reassigning this public static
	 * changes the signature of every later request.
	 */
	public static String cert_key_custom = "YOUR_CERT_KEY";// 密钥

	/**
	 * No parameters. Sets EXPIRES_NO_CACHE and useCache false, like the other fixed-op builders at
	 * the top.
	 */
	public static RequestInfo getHomePageRequest() {
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=homepage");
		return new RequestInfo(ResType.api, requestUrl.toString()).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
	}
	
	/**
	 * Same URL and options as getOpRequest("guess_like", null) would give. The overload below adds
	 * the packages list.
	 */
	public static RequestInfo getSuggestLikeRequest() {
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=guess_like");
		return new RequestInfo(ResType.api, requestUrl.toString()).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
	}
	
	
	/**
	 * Guess-like tags for the installed packages, joined with commas.
	 */
	public static RequestInfo getSuggestLikeRequest(List<String> packages) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null list still sends packages as "" rather than leaving it out. For example,
		// ["a.b","c.d"] becomes "a.b,c.d".
		params.add(new BasicNameValuePair("packages", packages == null ? "" : StringUtil.join(packages, ",")));
		return getOpRequest("guess_like", params);
	}

	public static RequestInfo getAllTagsRequest() {
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=all_tag");
		return new RequestInfo(ResType.api, requestUrl.toString()).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
	}

	public static RequestInfo getSearchRequest(String query, String preRequestUrl, String tableFlag, String offset) {

		// A non-empty preRequestUrl is returned bare: no params and no cache settings, so
		// RequestInfo's defaults apply.
		if (StringUtil.isEmpty(preRequestUrl)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// String.valueOf turns a null version name into "null".
			params.add(new BasicNameValuePair("client_versionname",  String.valueOf(ApkUtil.getVersionName(MarketApplication.getInstance()))));
			params.add(new BasicNameValuePair("keywords", query));
			params.add(new BasicNameValuePair("table_flag", tableFlag));
			// sk is sent only when offset is non-empty, so a first search has no sk.
			if (!StringUtil.isEmpty(offset)) {
				params.add(new BasicNameValuePair("sk", offset));
			}
			// The same t feeds both values. With t=1000, the t param is "2000" and ck is
			// md5Hex(cert_key_custom+"1000"+query). Reading the clock twice could give two
			// different times.
			long t = System.currentTimeMillis();
			params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
			params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + query)));
			final StringBuilder requestUrl = new StringBuilder();
			requestUrl.append("https://api-server.example/").append("request_v10.php?op=app_search");
			return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
		}else {
			return new RequestInfo(ResType.api, preRequestUrl);
		}
	}
	
	public static RequestInfo getClientUpdateRequest() {
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=check_update_self");
		return new RequestInfo(ResType.api, requestUrl.toString()).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
	}
	/**
	 * Signed over the package-info data. Turns useCache off but leaves the expiry at its default.
	 */
	public static RequestInfo getPatchListRequest(String data) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apps_package_info", data));
		long t = System.currentTimeMillis();
		params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
		params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + data)));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=increment_update");
		return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params).setUseCache(false);
	}

	/**
	 * The reverse of the patch list: sets EXPIRES_NO_CACHE but leaves useCache at its default.
	 */
	public static RequestInfo getAppUpdateListRequest(String data) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apps_package", data));
		long t = System.currentTimeMillis();
		params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
		params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + data)));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=app_update");

		return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params).setExpires(RequestInfo.EXPIRES_NO_CACHE);
	}

	/**
	 * No params and no cache settings, so RequestInfo's defaults decide caching.
	 */
	public static RequestInfo getCategoryRequest() {
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=category");
		return new RequestInfo(ResType.api, requestUrl.toString());
	}

	/**
	 * Signed over the id's decimal text. For index_id 42 at t=1000, ck hashes the key plus
	 * "100042".
	 */
	public static RequestInfo getAppDetailRequest(Context context, long index_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("index_id", String.valueOf(index_id)));
		long t = System.currentTimeMillis();
		params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
		params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + String.valueOf(index_id))));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=app_info");
		return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params);
	}

	/**
	 * Same op=app_info endpoint as the overload above, keyed by package name instead of index id.
	 */
	public static RequestInfo getAppDetailRequest(Context context, String packageName) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("package", packageName));
		long t = System.currentTimeMillis();
		params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
		params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + packageName)));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=app_info");
		return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params);
	}

	public static RequestInfo getRelateArticle(String appId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("index_id", String.valueOf(appId)));
		long t = System.currentTimeMillis();
		params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
		// "" + t + appId builds the same text as String.valueOf(t)+appId. A null appId becomes
		// "null" in both the param and the digest.
		params.add(new BasicNameValuePair("ck", getCertKey("" + t + appId)));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=get_relate_articles");
		return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params);
	}

	public static RequestInfo getRelateApps(long appId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("index_id", String.valueOf(appId)));
		long t = System.currentTimeMillis();
		params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
		params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + String.valueOf(appId))));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=get_relate_apps");
		return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params);
	}

	/**
	 * A non-empty next URL is used alone. The first page joins the packages with commas and
	 * carries t without a ck.
	 */
	public static RequestInfo getAppListByPackageRequest(List<String> request_packages, String nextRequestUrl) {
		if (StringUtil.isNotEmpty(nextRequestUrl)) {
			return new RequestInfo(ResType.api, nextRequestUrl);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String data = StringUtil.join(request_packages, ",");
			params.add(new BasicNameValuePair("package", data));
			long t = System.currentTimeMillis();
			params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
			final StringBuilder requestUrl = new StringBuilder();
			requestUrl.append("https://api-server.example/").append("request_v10.php?op=app_info");
			return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params);
		}
	}
	
	/**
	 * Signed over t followed by article_id. Both the param and the digest use the raw id string.
	 */
	public static RequestInfo getArticleDetailRequest(Context context, String article_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		long t = System.currentTimeMillis();
		params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
		params.add(new BasicNameValuePair("article_id", article_id));
		params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + article_id)));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=article_info");
		return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params).setUseCache(false);
	}

	/**
	 * Three cases. A next URL containing op=app_search is signed over the keywords value taken
	 * from query, not from the URL. Any other next URL is signed over its nodeid then page values.
	 * The first page uses query itself as the URL and is signed over its nodeid. Each case adds t
	 * and ck as params.
	 */
	public static RequestInfo getAppListRequest(String query, String nextRequestUrl) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		long t = System.currentTimeMillis();
		params.add(new BasicNameValuePair("t", String.valueOf(t * 2)));
		String node_id = "";
		String page = "";
		if (StringUtil.isNotEmpty(nextRequestUrl)) {
			if (nextRequestUrl.contains("op=app_search")) {
				// Only the first item containing "keywords" is used. An item with that text but no
				// "=" makes items[1] throw ArrayIndexOutOfBoundsException.
				String[] querys = query.split("&");
				for (String item : querys) {
					if (item.contains("keywords")) {
						String[] items = item.split("=");
						node_id = items[1];
						break;
					}
				}
				params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + node_id)));
			}else {
				// Example: "…&nodeid=7&page=2" gives node_id "7" and page "2", so ck hashes the
				// key plus t plus "72". contains matches anywhere in an item, so a later item such
				// as pagesize=20 would also set page. The last match wins.
				String[] querys = nextRequestUrl.split("&");
				for (String item : querys) {
					if (item.contains("nodeid")) {
						String[] items = item.split("=");
						node_id = items[1];
					} else if (item.contains("page")) {
						String[] items = item.split("=");
						page = items[1];
					}
				}
				params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + node_id + page)));
			}

			return new RequestInfo(ResType.api, nextRequestUrl).setParams(params);

		} else {
			String[] querys = query.split("&");
			for (String item : querys) {
				if (item.contains("nodeid")) {
					String[] items = item.split("=");
					node_id = items[1];
				}
			}
			// With no nodeid item, node_id stays "" and the digest covers t alone.
			params.add(new BasicNameValuePair("ck", getCertKey(String.valueOf(t) + node_id)));

			return new RequestInfo(ResType.api, query).setParams(params);
		}
	}

	/**
	 * Unsigned. It only picks the next URL or query, each with EXPIRES_NO_CACHE.
	 */
	public static RequestInfo getArticleListRequest(String query, String nextRequestUrl) {

		if (StringUtil.isNotEmpty(nextRequestUrl)) {
			return new RequestInfo(ResType.api, nextRequestUrl).setExpires(RequestInfo.EXPIRES_NO_CACHE);
		} else {
			return new RequestInfo(ResType.api, query).setExpires(RequestInfo.EXPIRES_NO_CACHE);
		}
	}
	
	
	public static RequestInfo getConfigRequest() {
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=get_extrac_config");
		return new RequestInfo(ResType.api, requestUrl.toString()).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
	}

	/**
	 * The comment URL is used as given, with only useCache turned off.
	 */
	public static RequestInfo getCommentRequest(String commentUrl) {
		return new RequestInfo(ResType.api, commentUrl).setUseCache(false);
	}
	public static RequestInfo getCommentAddRequest(Context context, String apiUrl, boolean up, String content) {
		// Clears the shared static CoreConstants.POSTIP before building, as the other comment and
		// up-vote builders do.
		CoreConstants.POSTIP = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The up flag is sent as "1" or "0". user_id falls back to "" when no id is stored.
		params.add(new BasicNameValuePair("Up", up ? "1" : "0"));
		params.add(new BasicNameValuePair("text", content));
		params.add(new BasicNameValuePair("user_id", PreferenceManager.getInstance(context).getSharedString(Account.USER_ID, "")));
		params.add(new BasicNameValuePair("UserPhone", DeviceUtil.getDeviceModel()));
		return new RequestInfo(ResType.api, apiUrl).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false).setMethod(ResMethod.post).setParams(params);
	}
	
	/**
	 * Posts to the count server's comment-reply URL. setMethod is not called, so the method is
	 * RequestInfo's default.
	 */
	public static RequestInfo getReplyCommentRequest(Context context, String content,String table_flag,String index,String Commentid) {
		CoreConstants.POSTIP = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("text", content));
		params.add(new BasicNameValuePair("table_flag", table_flag));
		params.add(new BasicNameValuePair("index", index));
		params.add(new BasicNameValuePair("comment_id", Commentid));
		params.add(new BasicNameValuePair("user_id", PreferenceManager.getInstance(context).getSharedString(Account.USER_ID, "")));
		return new RequestInfo(ResType.api, "https://count-server.example/" +"api/ajax.php?action=post&api=v7&type=comment_replys&from_type=liqumarket_android").setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false).setParams(params);
	}
	
	/**
	 * The target URL comes from the caller. The phone is sent as user_phone beside the stored user
	 * id.
	 */
	public static RequestInfo getArticleCommentRequest(Context context, String apiUrl, String content, String phone) {
		CoreConstants.POSTIP = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("text", content));
		params.add(new BasicNameValuePair("user_phone", phone));
		params.add(new BasicNameValuePair("user_id", PreferenceManager.getInstance(context).getSharedString(Account.USER_ID, "")));
		return new RequestInfo(ResType.api, apiUrl).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false).setParams(params);
	}

	/**
	 * One of the two builders here that set ResMethod.post explicitly, the other being
	 * getCommentAddRequest.
	 */
	public static RequestInfo getArticleUp(Context context, String article_id) {
		CoreConstants.POSTIP = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("article_id", String.valueOf(article_id)));
		params.add(new BasicNameValuePair("user_id", PreferenceManager.getInstance(context).getSharedString(Account.USER_ID, "")));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://count-server.example/").append("api/ajax.php?action=post&type=up_article");
		return new RequestInfo(ResType.api, requestUrl.toString()).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false).setMethod(ResMethod.post).setParams(params);
	}
	/**
	 * Comment up-votes carry table_flag beside comment_id and are not set to post.
	 */
	public static RequestInfo getCommentUp(Context context, String comment_id,String table_flag) {
		CoreConstants.POSTIP = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("comment_id", comment_id));
		params.add(new BasicNameValuePair("table_flag", table_flag));
		params.add(new BasicNameValuePair("user_id", PreferenceManager.getInstance(context).getSharedString(Account.USER_ID, "")));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://count-server.example/").append("api/ajax.php?action=post&type=up_comment");
		return new RequestInfo(ResType.api, requestUrl.toString()).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false).setParams(params);
	}
	
	/**
	 * Reads replies from the API server's comment_replys op, while getReplyCommentRequest posts to
	 * the count server.
	 */
	public static RequestInfo getCommentDetail(Context context, String commentId,String tableFlag) {
		CoreConstants.POSTIP = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("comment_id", commentId));
		params.add(new BasicNameValuePair("table_flag", tableFlag));
		params.add(new BasicNameValuePair("user_id", PreferenceManager.getInstance(context).getSharedString(Account.USER_ID, "")));
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=comment_replys");
		return new RequestInfo(ResType.api, requestUrl.toString()).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false).setParams(params);
	}

	public static RequestInfo getPushRequest(int node_radar_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "news"));
		// movement_id is sent only for ids above 0. Zero or a negative id fetches news without it.
		if(node_radar_id > 0){
			params.add(new BasicNameValuePair("movement_id", String.valueOf(node_radar_id)));
		}
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=movement");
		return new RequestInfo(ResType.api, requestUrl.toString()).setParams(params).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
	}
	

	public static RequestInfo getImageRequest(String url) {
		// Images use ResType.image with auth level 0. That level falls outside the auth_level>=2
		// condition Account.cleanUserCache passes to CacheManager.
		return new RequestInfo(ResType.image, url).setAuthLevel(0);
	}

	/**
	 * Uncached request to request_v10.php?op=op; params may be null.
	 */
	private static RequestInfo getOpRequest(String op, List<NameValuePair> params) {
		final StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://api-server.example/").append("request_v10.php?op=").append(op);
		RequestInfo req = new RequestInfo(ResType.api, requestUrl.toString()).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
		// Null leaves params unset, which is different from passing an empty list.
		if (params != null) {
			req.setParams(params);
		}
		return req;
	}

	/**
	 * Each call returns a new list with user_id first, so callers can append to it freely. The id
	 * defaults to "" when none is stored.
	 */
	private static List<NameValuePair> getUserParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", PreferenceManager.getInstance(context).getSharedString(Account.USER_ID, "")));
		return params;
	}

	/**
	 * Phone and password go in as form params through getOpRequest. Neither is signed.
	 */
	public static RequestInfo getLoginRequest(Context context, String phone, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", password));
		return getOpRequest("login", params);
	}

	/** The reply carries the SMS code the client checks. */
	public static RequestInfo getSendCodeRequest(Context context, String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		return getOpRequest("send_code", params);
	}

	/** Registers a new user with phone and password. */
	public static RequestInfo getRegisterRequest(Context context, String phone, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", password));
		return getOpRequest("register", params);
	}

	public static RequestInfo getBindPhoneRequest(Context context, String phone, String password) {
		// Starts from the user params, so the stored user_id precedes phone and password.
		List<NameValuePair> params = getUserParams(context);
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", password));
		return getOpRequest("bind_phone", params);
	}

	/**
	 * Sends the phone alone to the find_pwd op, without the user id.
	 */
	public static RequestInfo getSendPwdRequest(Context context, String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		return getOpRequest("find_pwd", params);
	}

	public static RequestInfo getChangePwdRequest(Context context, String oldPassword, String newPassword) {
		// Old and new passwords follow the stored user_id.
		List<NameValuePair> params = getUserParams(context);
		params.add(new BasicNameValuePair("old_password", oldPassword));
		params.add(new BasicNameValuePair("new_password", newPassword));
		return getOpRequest("change_pwd", params);
	}

	/**
	 * Edits the user's profile: only the non-null fields are sent (icon is the uploaded object name).
	 */
	public static RequestInfo getUserEditRequest(Context context, String icon, String name, String phoneModel, String sex, String birthday) {
		List<NameValuePair> params = getUserParams(context);
		// keys and values are parallel arrays and must keep the same length and order. With icon
		// null and name "A", only user_id and user_name are sent.
		String[] keys = new String[] { "icon", "user_name", "user_phone", "user_gender", "user_birthday" };
		String[] values = new String[] { icon, name, phoneModel, sex, birthday };
		for (int i = 0; i < keys.length; i++) {
			if (values[i] != null) {
				params.add(new BasicNameValuePair(keys[i], values[i]));
			}
		}
		return getOpRequest("user_edit", params);
	}

	/** Creates an anonymous user; the reply carries its id. */
	public static RequestInfo getAddUserRequest(Context context) {
		// Sends no params at all, not even a user id.
		return getOpRequest("add_user", null);
	}

	public static RequestInfo getQuestionAddRequest(String content, String packageName, String imageName, Context context) {
		List<NameValuePair> params = getUserParams(context);
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("package", packageName));
		// A null image is sent as "". content and package are passed through unchanged.
		params.add(new BasicNameValuePair("image", imageName == null ? "" : imageName));
		return getOpRequest("ask_add", params);
	}

	/**
	 * Questions about the installed packages; a next page URL is used as is.
	 */
	public static RequestInfo getAskListByPackageRequest(List<String> packages, String nextRequestUrl, Context context) {
		// Next pages skip the user id and packages. Only the first page carries them.
		if (StringUtil.isNotEmpty(nextRequestUrl)) {
			return new RequestInfo(ResType.api, nextRequestUrl).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
		}
		List<NameValuePair> params = getUserParams(context);
		params.add(new BasicNameValuePair("packages", packages == null ? "" : StringUtil.join(packages, ",")));
		return getOpRequest("ask_list", params);
	}

	public static RequestInfo getAskDetailRequest(Context context, String askId) {
		List<NameValuePair> params = getUserParams(context);
		params.add(new BasicNameValuePair("ask_id", askId));
		return getOpRequest("ask_info", params);
	}

	/**
	 * Answers from the detail's answer_url, or its next page; the user id marks own up-votes.
	 */
	public static RequestInfo getAnswerListRequest(String answerUrl, String nextRequestUrl) {
		// The next URL wins when non-empty. The user id comes from MarketApplication's instance
		// and is sent on both first and later pages.
		String url = StringUtil.isNotEmpty(nextRequestUrl) ? nextRequestUrl : answerUrl;
		return new RequestInfo(ResType.api, url).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false)
				.setParams(getUserParams(MarketApplication.getInstance()));
	}

	/** Posts an answer to the detail's add_reply_post_url. */
	public static RequestInfo getAskCommentAddRequest(String addUrl, String text, Context context) {
		// Posts to the caller's URL with the user id and text. setMethod is not called.
		List<NameValuePair> params = getUserParams(context);
		params.add(new BasicNameValuePair("text", text));
		return new RequestInfo(ResType.api, addUrl).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false).setParams(params);
	}

	public static RequestInfo getAnswerUpAddRequest(Context context, String replyId) {
		// The reply id follows the stored user_id.
		List<NameValuePair> params = getUserParams(context);
		params.add(new BasicNameValuePair("reply_id", replyId));
		return getOpRequest("answer_up", params);
	}

	/**
	 * The user's messages from url, or the next page URL as is.
	 */
	public static RequestInfo getmymsgListRequest(String url, String nextRequestUrl, Context context) {
		// Next pages carry no params, while the first page at url carries the user id.
		if (StringUtil.isNotEmpty(nextRequestUrl)) {
			return new RequestInfo(ResType.api, nextRequestUrl).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
		}
		return new RequestInfo(ResType.api, url).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false).setParams(getUserParams(context));
	}

	/** Marks a message read; replyId may be null. */
	public static RequestInfo getReadMessageRequest(String muId, String messageId, String messageType, String replyId) {
		// Not tied to a user: only the message keys are sent, and reply_id is added only when
		// non-null.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mu_id", muId));
		params.add(new BasicNameValuePair("message_id", messageId));
		params.add(new BasicNameValuePair("message_type", messageType));
		if (replyId != null) {
			params.add(new BasicNameValuePair("reply_id", replyId));
		}
		return getOpRequest("message_read", params);
	}

	public static RequestInfo getSubjectDetailRequest(String id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The id is passed through unchanged as the only param of the zhuanti_info op.
		params.add(new BasicNameValuePair("id", id));
		return getOpRequest("zhuanti_info", params);
	}

	public static RequestInfo getHomeHotKeywordsRequest() {
		// No params, through getOpRequest's null branch.
		return getOpRequest("hot_keywords", null);
	}

	/** Must-have apps not yet installed; packages may be null. */
	public static RequestInfo getRequiredSoftAppListRequest(List<String> packages) {
		// With null packages an empty, non-null list is still passed, so setParams is called with
		// nothing in it.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (packages != null) {
			params.add(new BasicNameValuePair("packages", StringUtil.join(packages, ",")));
		}
		return getOpRequest("bibei", params);
	}

	public static RequestInfo getAppRecommendRequest(String nextRequestUrl) {
		// A next URL is used as is. The first page has no params.
		if (StringUtil.isNotEmpty(nextRequestUrl)) {
			return new RequestInfo(ResType.api, nextRequestUrl).setExpires(RequestInfo.EXPIRES_NO_CACHE).setUseCache(false);
		}
		return getOpRequest("app_recommend", null);
	}

	private static String getApiSig(String... params) {
		// MD5 hex of a fixed prefix followed by the params joined with no separator.
		return MD5.md5Hex("YOUR_API_SIG_SALT" + StringUtil.join(params, ""));
	}
	
	private static String getCertKey(String... params) {
		// The parts are joined with no separator, so getCertKey("1000","abc") equals
		// getCertKey("1000abc"). Callers here pass one pre-joined string.
		return MD5.md5Hex(cert_key_custom + StringUtil.join(params, ""));
	}
}
