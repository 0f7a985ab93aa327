package com.umeng.fb.model;

import java.util.Map;

/**
 * Stand-in for the feedback SDK's user info, which is not served: the contact map ("plain" etc.).
 */
public class UserInfo {

	private Map<String, String> mContact;

	public Map<String, String> getContact() {
		return mContact;
	}

	public void setContact(Map<String, String> contact) {
		mContact = contact;
	}
}
