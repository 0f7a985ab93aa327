/*
 * Lets custom views report string-named actions together with the source view and its model; this
 * interface defines one action name.
 */
package com.sollalor.common.customview;

import android.view.View;

/**
 * 自定义View action监听器接口
 */
public interface ICustomViewActionListener {

    public static final String ACTION_ROOT_VIEW_CLICKED = "action_root_view_clicked";//任何自定义view的根View点击事件

    /**
     * 当触发一个action时的回调
     */
    public void onAction(String action, View view, BaseCustomViewModel viewModel);

}
