package com.ralreria.android.listener;

/**
 * Turns a button back on (or off) when a long-running action finishes.
 */
public interface SetClickable {
    void setClick(boolean clickable);
}
