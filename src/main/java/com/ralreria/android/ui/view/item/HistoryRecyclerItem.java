/*
 * Recycler row for one historical app version with a version label, size and a download button.
 * setData looks up the installed version code and the PackageInfos record keyed
 * "<package>_<versionCode>". It creates a HistoryDownloadButtonBusiness with signature checking
 * off and history mode on. setButton then gives it the progress bar, speed text and button,
 * followed by the adapter, record, item and version code.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.util.ApkUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.R;
import com.ralreria.android.business.HistoryDownloadButtonBusiness;
import com.ralreria.android.provider.PackageInfos;

public class HistoryRecyclerItem extends BaseIconItemView {
    protected TextView mVersionTextView;
    public TextView mSizeTextView;
    public Button mDownloadButton;
    private App mItem;
    private Context mContext;
    private RecyclerView.Adapter mAdapter;
    protected HistoryDownloadButtonBusiness mButtonBusiness;
    private PackageInfos mPackageInfos;
    private View view;
    protected TextView mDownloadSppedText;
    protected ProgressBar mDownloadProgress;

    /**
     * This constructor inflates nothing. setData uses views that only initAppItemView assigns, so
     * it needs the two-argument constructor.
     */
    public HistoryRecyclerItem(Context context) {
        super(context);

    }

    public HistoryRecyclerItem(Context context, RecyclerView.Adapter adapter) {
        super(context);
        this.mContext = context;
        this.mAdapter = adapter;
        initAppItemView();
    }

    private void initAppItemView() {
        // inflate with this as the parent attaches the layout and returns this view itself, so
        // view refers to the item.
        view = LayoutInflater.from(getContext()).inflate(
                R.layout.history_view, this);
        mVersionTextView = (TextView) view.findViewById(R.id.version);
        mDownloadButton = (Button) view.findViewById(R.id.download_button);
        mSizeTextView = (TextView) view.findViewById(R.id.size);
        mDownloadSppedText = (TextView) view.findViewById(R.id.download_speed_text);
        mDownloadProgress = (ProgressBar) view
                .findViewById(R.id.download_progressbar);

    }

    public void setData(App item, int index) {
        this.mItem = item;
        mVersionTextView.setText("V" + mItem.mVersionName);
        mSizeTextView.setText(mItem.mSoftSize);
        int versionCode = ApkUtil.getVersionCode(mContext, mItem.mHPackageName);
        mPackageInfos = PackageInfos.getPackageInfo(mContext
                .getContentResolver(), mItem.mHPackageName + "_"
                + mItem.mVersionCode);
        // A new button business object is created on each bind, and both flags are set before
        // setButton passes it the views and data.
        mButtonBusiness = new HistoryDownloadButtonBusiness(mContext);
        mButtonBusiness.setCheckSignature(false);
        mButtonBusiness.setHistory(true);
        setButton(versionCode, mItem);
    }

    protected PackageInfos getPackageInfos() {
        return mPackageInfos;
    }

    protected void setButton(int versionCode, IItem item) {
        // The views are passed first, then the adapter, the record from getPackageInfos, the item
        // and the installed version code.
        mButtonBusiness.setViews(mDownloadProgress, mDownloadSppedText,
                mDownloadButton);
        mButtonBusiness.setData(mAdapter, getPackageInfos(), item, versionCode);
    }

    /**
     * Returns the inflated root, which is this item, instead of the topmost view that
     * View.getRootView normally finds.
     */
    @Override
    public View getRootView() {
        return this.view;
    }
}
