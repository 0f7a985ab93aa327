package com.ralreria.android.listener;

/**
 * Receives the steps of a fling animation and its end.
 */
public interface FlingAnimationListener {
    void onMove(float x, float y);

    void onComplete();
}
