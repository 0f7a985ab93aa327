package com.ralreria.android.ui.view;

/**
 * A step animation run by GestureImageView; update returns false when it is done.
 */
public interface Animation {
	/**
	 * deltaTime is the milliseconds elapsed since the previous call; returning false ends and
	 * drops the animation.
	 */
	boolean update(GestureImageView view, long deltaTime);
}
