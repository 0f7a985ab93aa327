/*
 * Base dialog that opens as a full-width sheet anchored to the bottom of the screen and closes on
 * a touch outside it. The constructor sets the gravity and layout, and show() applies full width
 * again once the window is shown.
 */
package com.ralreria.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.ralreria.android.R;

public class BaseBottomDialog extends Dialog {
    public BaseBottomDialog(Context context) {
        this(context, R.style.Theme_Dialog_Popup);
    }

    /**
     * Subclasses use this constructor to pick a style. The attributes are read first and then
     * passed to onWindowAttributesChanged after the gravity and layout changes.
     */
    public BaseBottomDialog(Context context, int theme) {
        super(context, theme);

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Copies the current attributes and forces width to MATCH_PARENT on the copy. It sets them
     * only after super.show(), so the full width lands on the shown window.
     */
    @Override
    public void show() {

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        super.show();

        getWindow().setAttributes(params);
    }
}
