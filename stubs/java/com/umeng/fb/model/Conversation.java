package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the feedback SDK's conversation, which is not served: replies are kept in the
 * app's SharedPreferences and nothing is sent or fetched, so sync reports no new replies.
 */
public class Conversation {

	private static final String KEY = "replies";
	private final SharedPreferences mPrefs;
	private final List<Reply> mReplies = new ArrayList<Reply>();

	public Conversation(SharedPreferences prefs) {
		mPrefs = prefs;
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				mReplies.add(new Reply(o.optString("content"), o.optString("type"), o.optLong("created_at")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Reply> getReplyList() {
		return mReplies;
	}

	public void addUserReply(String content) {
		mReplies.add(new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis()));
		JSONArray array = new JSONArray();
		try {
			for (Reply r : mReplies) {
				array.put(new JSONObject().put("content", r.content).put("type", r.type).put("created_at", r.created_at));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPrefs.edit().putString(KEY, array.toString()).apply();
	}

	/** Answers on the main thread: nothing was sent and no developer reply came in. */
	public void sync(final SyncListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(new ArrayList<Reply>());
				listener.onReceiveDevReply(new ArrayList<Reply>());
			}
		});
	}
}
