/*
 * Base for app list rows. setupViews inflates a subclass layout and collects the shared icon,
 * title, size, download and tag views. A ListDownloadButtonBusiness created per row drives the
 * download button. Subclasses call setupViews from their own init and supply PackageInfos through
 * getPackageInfos. setSizeView reads the version code and patch from the same business object that
 * setButton hands the item to.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.liqu.market.model.IItem;
import android.liqu.market.model.Patch;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.ViewUtil;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.business.ListDownloadButtonBusiness;
import com.ralreria.android.provider.PackageInfos;

public abstract class BaseAppItemView extends BaseIconItemView {

    protected TextView mTitleTextView, mSizeTextView, mPatchSizeTextView;
    protected TextView mDownloadTextView, mDownloadSppedText;
    protected ImageView mIconImageView;
    protected ProgressBar mDownloadProgress;
    protected View mRootView;
    protected TextView tag1_text, tag2_text, tag3_text;
    protected LinearLayout tag_root;

    protected ListDownloadButtonBusiness mButtonBusiness;
    public Button mDownloadButton;
    private BaseAdapter<IItem> mAdapter;

    public BaseAppItemView(Context context, BaseAdapter<IItem> adapter) {
        super(context);
        mAdapter = adapter;
        mButtonBusiness = new ListDownloadButtonBusiness(context);
    }

    /**
     * The layout must define each id looked up here, and the download button must have a parent,
     * because expandViewTouchDelegate posts to that parent.
     */
    protected void setupViews(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        mRootView = findViewById(R.id.root);
        mIconImageView = (ImageView) findViewById(R.id.icon);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mSizeTextView = (TextView) findViewById(R.id.size);
        mPatchSizeTextView = (TextView) findViewById(R.id.patch_size);
        mDownloadTextView = (TextView) findViewById(R.id.download_text);
        mDownloadSppedText = (TextView) findViewById(R.id.download_speed_text);
        mDownloadProgress = (ProgressBar) findViewById(R.id.download_progressbar);
        mDownloadButton = (Button) findViewById(R.id.download_button);

        tag_root = (LinearLayout) findViewById( R.id.tag_root );
        tag1_text = (TextView) findViewById( R.id.tag1_text );
        tag2_text = (TextView) findViewById( R.id.tag2_text );

        tag3_text = (TextView) findViewById( R.id.tag3_text );

        // 扩大下载按钮的点击区域
        expandViewTouchDelegate(mDownloadButton, 30, 30, 5, 5);
    }

    /**
     * 扩大View的点击区域, 4个参数代表各方向增大的范围。
     */
    public static void expandViewTouchDelegate(final View bigView, final int top, final int bottom, final int left, final int right) {

        ((View)bigView.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Runs from the parent's message queue, after the button has been laid out, so
                // getHitRect returns real bounds. With the 30/30/5/5 values from setupViews, a hit
                // rect of (100, 20, 200, 60) grows to (95, -10, 205, 90).
                Rect bounds = new Rect();
                bigView.setEnabled(true);
                bigView.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, bigView);

                // A view holds only one TouchDelegate, so this replaces any delegate the parent
                // already had.
                if (View.class.isInstance(bigView.getParent())) {
                    ((View) bigView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * 填充大小文字, 有补丁时显示补丁大小
     *
     * @param versionCode
     */
    protected void setSizeView(int versionCode, String sizeText) {
        // setFlags replaces all paint flags and every branch sets the text size, so a recycled row
        // never keeps an earlier item's strike-through or smaller text.
        mSizeTextView.setText(sizeText);
        // When installed with a newer version and a patch available, the full size is struck
        // through at 10sp and the patch size is shown. A newer version without a patch, an
        // up-to-date install, or no install (versionCode ≤ 0) all show the plain size at 12sp with
        // the patch text hidden.
        if (versionCode > 0) {
            if (mButtonBusiness.getVersionCode() > versionCode) {//代表有更新，判断补丁
                if (mButtonBusiness.getPatch() != null) {
                    Patch patch = mButtonBusiness.getPatch();
                    mSizeTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    mSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    ViewUtil.setText(mPatchSizeTextView, patch.mSizeText);
                    ViewUtil.setViewVisibility(mPatchSizeTextView, View.VISIBLE);

                } else {//不需要补丁
                    mSizeTextView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    mSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    ViewUtil.setText(mPatchSizeTextView, null);
                    ViewUtil.setViewVisibility(mPatchSizeTextView, View.GONE);
                }
            } else {
                mSizeTextView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                mSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ViewUtil.setText(mPatchSizeTextView, null);
                ViewUtil.setViewVisibility(mPatchSizeTextView, View.GONE);

            }
        } else {
            mSizeTextView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            mSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            ViewUtil.setText(mPatchSizeTextView, null);
            ViewUtil.setViewVisibility(mPatchSizeTextView, View.GONE);
        }
    }

    /**
     * Views are handed over first, then the adapter, the install state from getPackageInfos, the
     * item and its installed version code.
     */
    protected void setButton(int versionCode, IItem item) {
        mButtonBusiness.setViews(mDownloadProgress, mDownloadSppedText, mDownloadButton);
        mButtonBusiness.setData(mAdapter, getPackageInfos(), item, versionCode);
    }

    protected abstract PackageInfos getPackageInfos();

    /**
     * Returns the inflated layout's root view instead of the top of the view hierarchy that
     * View.getRootView normally gives.
     */
    @Override
    public View getRootView() {
        return mRootView;
    }
}
