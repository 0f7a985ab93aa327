package com.ralreria.android.ui.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text span drawn with its own text and background colours, one pair for the normal
 * and one for the pressed state; no underline.
 */
public abstract class QMUITouchableSpan extends ClickableSpan {

    private final int mNormalTextColor;
    private final int mPressedTextColor;
    private final int mNormalBackgroundColor;
    private final int mPressedBackgroundColor;
    private boolean mIsPressed;

    public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor,
                             int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mNormalBackgroundColor = normalBackgroundColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public abstract void onSpanClick(View widget);

    /**
     * Final, so subclasses handle taps only through onSpanClick.
     */
    @Override
    public final void onClick(View widget) {
        onSpanClick(widget);
    }

    /**
     * Only stores the state; the colours change when the text is next drawn, so the owner must
     * invalidate the view.
     */
    public void setPressed(boolean isPressed) {
        mIsPressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
        ds.setUnderlineText(false);
    }
}
