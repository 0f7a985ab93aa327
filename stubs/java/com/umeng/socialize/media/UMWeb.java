package com.umeng.socialize.media;

/**
 * Stand-in for the share SDK's web-page media, which is not served: it only keeps the link card
 * for a share that cannot be sent.
 */
public class UMWeb {

	private final String mUrl;
	private String mTitle;
	private String mDescription;
	private UMImage mThumb;

	public UMWeb(String url) {
		mUrl = url;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setThumb(UMImage thumb) {
		mThumb = thumb;
	}
}
