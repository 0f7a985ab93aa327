package com.ralreria.android.listener;

/**
 * Told by an embedded list whether it is scrolled to its top, so the host can enable its own
 * pull-to-refresh only then.
 */
public interface CanScroll {
    /**
     * True only while the list is at its top.
     */
    void setScroll(boolean scroll);
}
