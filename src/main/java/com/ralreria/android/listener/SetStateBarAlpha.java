package com.ralreria.android.listener;

/**
 * Gets the scroll offset of a scroll view, to fade a title bar in with it.
 */
public interface SetStateBarAlpha {
    void setScrollY(int scrollY);
}
