package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the feedback SDK's FeedbackAgent, which is not served: the conversation and the
 * user's contact info stay in the app's SharedPreferences; nothing is uploaded.
 */
public class FeedbackAgent {

	private static final String PREFS = "feedback";
	private static final String KEY_CONTACT = "contact";
	private final SharedPreferences mPrefs;

	public FeedbackAgent(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(mPrefs);
	}

	/** Null until contact info has been set once. */
	public UserInfo getUserInfo() {
		String json = mPrefs.getString(KEY_CONTACT, null);
		if (json == null) {
			return null;
		}
		Map<String, String> contact = new HashMap<String, String>();
		try {
			JSONObject o = new JSONObject(json);
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String key = it.next();
				contact.put(key, o.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserInfo info = new UserInfo();
		info.setContact(contact);
		return info;
	}

	public void setUserInfo(UserInfo info) {
		Map<String, String> contact = info.getContact();
		JSONObject o = contact == null ? new JSONObject() : new JSONObject(contact);
		mPrefs.edit().putString(KEY_CONTACT, o.toString()).apply();
	}

	/** There is no feedback server: nothing is uploaded, so this reports false. */
	public boolean updateUserInfo() {
		return false;
	}
}
