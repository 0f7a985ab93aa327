/*
 * Configures a custom title bar for one activity: each setter first inflates the title layout from
 * a ViewStub if that has not happened yet, then finds its view, makes it visible and wires its
 * click. A view missing from the layout is skipped without error. Key events are passed up to a
 * parent activity when there is one, and onDestory unregisters any download-count listener it
 * holds.
 */
package com.ralreria.android.ui.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.business.DownloadCountBusiness;
import com.ralreria.android.ui.activity.DownloadActivity;
import com.ralreria.android.ui.activity.SearchActivity;
import com.ralreria.android.util.GlobalUtil;

public class ActivityHelper {
    private DownloadCountBusiness.OnDownloadCountChangeListener mOnDownloadCountChangeListener;
    protected Activity mActivity;

    /**
     * Static factory; the constructor is protected so only subclasses can create instances another
     * way.
     */
    public static ActivityHelper createInstance(Activity activity) {

        return new ActivityHelper(activity);
    }

    protected ActivityHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * 使用viewStub加载自定义titlebar，布局中viewstub的id为titlebar_viewstub
     */
    private void initTitleView() {
        // After the first inflate, the ViewStub removes itself from the hierarchy, so later
        // lookups return null and repeated calls do nothing.
        ViewStub stub = (ViewStub) mActivity.findViewById(R.id.titlebar_viewstub);
        if (stub != null)
            stub.inflate();
    }

    public void setTitleBarTitle(CharSequence title) {
        initTitleView();
        TextView titleView = (TextView) mActivity.findViewById(R.id.title_txt);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleBarSearchButton() {
        initTitleView();
        ImageView searchView = (ImageView) mActivity.findViewById(R.id.title_search_button);
        if (searchView != null) {
            // The search button is made visible here; clicks open SearchActivity from the button's
            // own context.
            searchView.setVisibility(View.VISIBLE);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.startActivity(v.getContext(), SearchActivity.class);
                }
            });
        }
    }

    public void setTitleBarBackButton() {
        initTitleView();
        View v = mActivity.findViewById(R.id.title_back_button);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Routes the back button through onBackPressed, so any override in the
                    // activity still applies.
                    mActivity.onBackPressed();
                }
            });
        }
    }

    public void setFloatViewHomeButton() {

    }

    public void setDownLoadButton() {
        initTitleView();
        // Shown only when the layout contains the download view; clicks open DownloadActivity.
        View v = mActivity.findViewById(R.id.title_download);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    GlobalUtil.startActivity(arg0.getContext(), DownloadActivity.class);
                }
            });
        }
    }

    public void setTitleBarMoreButton(View.OnClickListener listener) {

    }

    public void setTitleBarShareButton(View.OnClickListener listener) {
        initTitleView();
        View v = mActivity.findViewById(R.id.title_share_button);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            // The caller supplies the click handling; this method only reveals the button and
            // attaches it.
            v.setOnClickListener(listener);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only an activity embedded in a parent has one; otherwise false is returned so the caller
        // can fall back to its own handling.
        Activity p = mActivity.getParent();
        if (p != null) {
            return p.onKeyUp(keyCode, event);
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Activity p = mActivity.getParent();
        if (p != null) {
            return p.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Unregisters from the application only when a listener was set.
     */
    public void onDestory() {
        if (mOnDownloadCountChangeListener != null) {
            MarketApplication.getInstance().unregisterDownloadCountChangeListener(mOnDownloadCountChangeListener);
        }
    }
}
