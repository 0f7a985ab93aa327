/*
 * Renders an app list row that shows the main app (icon, name, badges, download count, size and up
 * to four tag chips) plus up to four suggested apps, each with its own download button. The
 * constructor creates one ListDownloadButtonBusiness per suggestion slot and then looks up all
 * child views once. setData rebinds everything for a given App and may be called again for a
 * different item. Tag chips and suggestion slots carry their model object as the view tag, and the
 * shared click listeners read that tag to open a tag list or an app detail screen. The main app's
 * package info is kept in mPackageInfos and handed to the base class through getPackageInfos.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.model.AppTag;
import android.liqu.market.model.IItem;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.business.ListDownloadButtonBusiness;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.AppListActivity;

/**
 * 带推荐应用的应用列表项
 * 
 */
public class SuggestLikeItemView extends BaseAppItemView
{
    /**
     * Each suggestion slot has the same four children (title, icon, download-count text and
     * download button). They are looked up inside the slot's own root, so the shared ids resolve
     * to that slot's views.
     */
    private View mSuggestRootView1;
    private TextView mSuggestTitleTextView1;
    private ImageView mRecommendTypeImageView;

    private ImageView mSuggestIconImageView1;
    private TextView mSuggestDownloadTextView1;
    private Button mSuggestDownloadButton1;
    /**
     * One button helper per slot, created once in the constructor and reused on every setData call
     * for that slot.
     */
    private ListDownloadButtonBusiness mButtonBusiness1;

    private View mSuggestRootView2;
    private TextView mSuggestTitleTextView2;
    private ImageView mSuggestIconImageView2;
    private TextView mSuggestDownloadTextView2;
    private Button mSuggestDownloadButton2;
    private ListDownloadButtonBusiness mButtonBusiness2;

    private View mSuggestRootView3;
    private TextView mSuggestTitleTextView3;
    private ImageView mSuggestIconImageView3;
    private TextView mSuggestDownloadTextView3;
    private Button mSuggestDownloadButton3;
    private ListDownloadButtonBusiness mButtonBusiness3;

    private View mSuggestRootView4;
    private TextView mSuggestTitleTextView4;
    private ImageView mSuggestIconImageView4;
    private TextView mSuggestDownloadTextView4;
    private Button mSuggestDownloadButton4;
    private ListDownloadButtonBusiness mButtonBusiness4;

    /**
     * Badge views shown or hidden by the item's mIsGuanfang and mIsWangyou flags.
     */
    private View mGuanfangView;
    private View mWangyouView;

    /**
     * The item bound by the latest setData; setTagView reads its tags from here.
     */
    private App mItem;
    private PackageInfos mPackageInfos;
    /**
     * Fixed at four entries, so tags beyond the fourth are never shown.
     */
    private TextView[] mTagTextViewArray;
    /**
     * Kept here so it can be passed to each suggestion's button helper.
     */
    private BaseAdapter<IItem> mAdapter;

    public SuggestLikeItemView(Context context,BaseAdapter<IItem> adapter)
    {
        super(context, adapter);
        mAdapter = adapter;
        mButtonBusiness1 = new ListDownloadButtonBusiness(context);
        mButtonBusiness2 = new ListDownloadButtonBusiness(context);
        mButtonBusiness3 = new ListDownloadButtonBusiness(context);
        mButtonBusiness4 = new ListDownloadButtonBusiness(context);
        // Runs after super returns, and instance field initializers have run by then, so
        // mSuggestClickListener is non-null when initAppItemView attaches it.
        initAppItemView();
    }

    private void initAppItemView()
    {
        // setupViews from the base class receives this layout, and the lookups below expect its
        // views to be present.
        setupViews(R.layout.suggest_like_item);

        // 官方、网友图片
        mGuanfangView = findViewById(R.id.guanfang_image);
        mWangyouView = findViewById(R.id.wangyou_image);
        mRecommendTypeImageView = (ImageView) findViewById(R.id.recommend_type_image);

        TextView[] tagTextViewArray =
        {
                (TextView) findViewById(R.id.tag1_text), (TextView) findViewById(R.id.tag2_text),
                (TextView) findViewById(R.id.tag3_text), (TextView) findViewById(R.id.tag4_text),
        };

        mTagTextViewArray = tagTextViewArray;

        // 设置点击监听器
        View.OnClickListener tagClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is set in setTagView; a chip that was never bound has no tag, and its
                // click is ignored.
                AppTag tag = (AppTag) v.getTag();
                if (tag == null)
                {
                    return;
                }

                AppListActivity.launchForTag(v.getContext(), tag);
            }
        };

        for (TextView tagTextView : mTagTextViewArray)
        {
            tagTextView.setOnClickListener(tagClickListener);
        }

        // 推荐应用
        mSuggestRootView1 = findViewById(R.id.suggest_item1);
        // All four slots share one listener, which tells them apart by the App stored as each
        // root's tag.
        mSuggestRootView1.setOnClickListener(mSuggestClickListener);
        mSuggestTitleTextView1 = (TextView) mSuggestRootView1.findViewById(R.id.title);
        mSuggestIconImageView1 = (ImageView) mSuggestRootView1.findViewById(R.id.icon);
        mSuggestDownloadTextView1 = (TextView) mSuggestRootView1.findViewById(R.id.download_text);
        mSuggestDownloadButton1 = (Button) mSuggestRootView1.findViewById(R.id.download_button);

        mSuggestRootView2 = findViewById(R.id.suggest_item2);
        mSuggestRootView2.setOnClickListener(mSuggestClickListener);
        mSuggestTitleTextView2 = (TextView) mSuggestRootView2.findViewById(R.id.title);
        mSuggestIconImageView2 = (ImageView) mSuggestRootView2.findViewById(R.id.icon);
        mSuggestDownloadTextView2 = (TextView) mSuggestRootView2.findViewById(R.id.download_text);
        mSuggestDownloadButton2 = (Button) mSuggestRootView2.findViewById(R.id.download_button);

        mSuggestRootView3 = findViewById(R.id.suggest_item3);
        mSuggestRootView3.setOnClickListener(mSuggestClickListener);
        mSuggestTitleTextView3 = (TextView) mSuggestRootView3.findViewById(R.id.title);
        mSuggestIconImageView3 = (ImageView) mSuggestRootView3.findViewById(R.id.icon);
        mSuggestDownloadTextView3 = (TextView) mSuggestRootView3.findViewById(R.id.download_text);
        mSuggestDownloadButton3 = (Button) mSuggestRootView3.findViewById(R.id.download_button);

        mSuggestRootView4 = findViewById(R.id.suggest_item4);
        mSuggestRootView4.setOnClickListener(mSuggestClickListener);
        mSuggestTitleTextView4 = (TextView) mSuggestRootView4.findViewById(R.id.title);
        mSuggestIconImageView4 = (ImageView) mSuggestRootView4.findViewById(R.id.icon);
        mSuggestDownloadTextView4 = (TextView) mSuggestRootView4.findViewById(R.id.download_text);
        mSuggestDownloadButton4 = (Button) mSuggestRootView4.findViewById(R.id.download_button);
    }

    /**
     * 设置数据
     */
    public void setData(int position, App item, Drawable iconDrawable,
            ImageCache.OnIconLoadCompleteListener iconListener)
    {
        // Stored before setTagView is called, because that method reads the tags from this field.
        mItem = item;
        // mIconImageView, mTitleTextView, mDownloadTextView and mSizeTextView are fields inherited
        // from BaseAppItemView.
        setIcon(item.mIconUrl, mIconImageView, iconDrawable, iconListener);

        ViewUtil.setText(mTitleTextView, item.mName);

        ViewUtil.setViewVisibility(mGuanfangView, item.mIsGuanfang ? View.VISIBLE : View.GONE);
        ViewUtil.setViewVisibility(mWangyouView, item.mIsWangyou ? View.VISIBLE : View.GONE);

        ViewUtil.setText(mDownloadTextView, item.mDownloadNumLabel);

        // Badge choice by recommend type: "activity", "first" and "hot" map to their own icons.
        // Any other non-empty value, such as "new", gets the generic recommend icon, and an empty
        // value hides the badge.
        if (StringUtil.isEmpty(item.mRecommendType))
        {
            ViewUtil.setViewVisibility(mRecommendTypeImageView, View.GONE);
        }
        else
        {
            if (StringUtil.equals("activity", item.mRecommendType))
            {
                mRecommendTypeImageView.setImageResource(R.drawable.ic_recommend_type_activity);
            }
            else if (StringUtil.equals("first", item.mRecommendType))
            {
                mRecommendTypeImageView.setImageResource(R.drawable.ic_recommend_type_first);
            }
            else if (StringUtil.equals("hot", item.mRecommendType))
            {
                mRecommendTypeImageView.setImageResource(R.drawable.ic_recommend_type_hot);
            }
            else
            {
                mRecommendTypeImageView.setImageResource(R.drawable.ic_recommend_type_recommend);
            }
            ViewUtil.setViewVisibility(mRecommendTypeImageView, View.VISIBLE);
        }

        mSizeTextView.setText(item.mSizeText);

        // Looked up on every bind, so getPackageInfos reflects the current item rather than one
        // bound earlier.
        mPackageInfos = PackageInfos.getPackageInfo(getContext().getContentResolver(), item.mPackageName);

        // 设置标签
        setTagView();

        // All four slots are reset first, so a reused row does not keep suggestions from a
        // previous item. INVISIBLE keeps their layout space, unlike GONE.
        mSuggestRootView1.setVisibility(View.INVISIBLE);
        mSuggestRootView2.setVisibility(View.INVISIBLE);
        mSuggestRootView3.setVisibility(View.INVISIBLE);
        mSuggestRootView4.setVisibility(View.INVISIBLE);

        // Fills the slots in order, up to four. With a list of two, slots 1 and 2 are shown and
        // slots 3 and 4 stay invisible; entries past the fourth are ignored.
        if (item.mSugessAppList != null && item.mSugessAppList.size() > 0)
        {
            setSuggestView(item.mSugessAppList.get(0), mButtonBusiness1, iconDrawable, iconListener,
                    mSuggestIconImageView1, mSuggestTitleTextView1, mSuggestDownloadTextView1, mSuggestDownloadButton1);
            mSuggestRootView1.setVisibility(View.VISIBLE);
            // This App tag is what mSuggestClickListener reads to open the detail screen.
            mSuggestRootView1.setTag(item.mSugessAppList.get(0));

            if (item.mSugessAppList.size() > 1)
            {
                setSuggestView(item.mSugessAppList.get(1), mButtonBusiness2, iconDrawable, iconListener,
                        mSuggestIconImageView2, mSuggestTitleTextView2, mSuggestDownloadTextView2, mSuggestDownloadButton2);
                mSuggestRootView2.setVisibility(View.VISIBLE);
                mSuggestRootView2.setTag(item.mSugessAppList.get(1));
            }

            if (item.mSugessAppList.size() > 2)
            {
                setSuggestView(item.mSugessAppList.get(2), mButtonBusiness3, iconDrawable, iconListener,
                        mSuggestIconImageView3, mSuggestTitleTextView3, mSuggestDownloadTextView3, mSuggestDownloadButton3);
                mSuggestRootView3.setVisibility(View.VISIBLE);
                mSuggestRootView3.setTag(item.mSugessAppList.get(2));
            }

            if (item.mSugessAppList.size() > 3)
            {
                setSuggestView(item.mSugessAppList.get(3), mButtonBusiness4, iconDrawable, iconListener,
                        mSuggestIconImageView4, mSuggestTitleTextView4, mSuggestDownloadTextView4, mSuggestDownloadButton4);
                mSuggestRootView4.setVisibility(View.VISIBLE);
                mSuggestRootView4.setTag(item.mSugessAppList.get(3));
            }
        }
    }

    private void setTagView()
    {
        // A null or empty tag list hides every chip.
        if (mItem.mTags == null || mItem.mTags.isEmpty())
        {
            for (TextView tagTextView : mTagTextViewArray)
            {
                ViewUtil.setViewVisibility(tagTextView, View.GONE);
            }
            return;
        }

        // i is declared outside the loop so the second loop continues from the first unused chip.
        // With two tags, chips 0 and 1 are filled and chips 2 and 3 are hidden.
        int i = 0;
        for (; i < mItem.mTags.size() && i < mTagTextViewArray.length; i++)
        {
            AppTag tag = mItem.mTags.get(i);
            mTagTextViewArray[i].setText(tag.mName);
            // tagClickListener reads this AppTag back to launch the tag list.
            mTagTextViewArray[i].setTag(tag);

            mTagTextViewArray[i].setVisibility(View.VISIBLE);
        }

        for (; i < mTagTextViewArray.length; i++)
        {
            mTagTextViewArray[i].setVisibility(View.GONE);
        }
    }

    private void setSuggestView(App suggestItem, ListDownloadButtonBusiness buttonBusiness, Drawable iconDrawable,
            ImageCache.OnIconLoadCompleteListener iconListener, ImageView iconImageView, TextView titleTextView,
            TextView downloadTextView, Button downloadButton)
    {
        // Receives the same iconDrawable and iconListener that setData was given for the main
        // item.
        setIcon(suggestItem.mIconUrl, iconImageView, iconDrawable, iconListener);
        ViewUtil.setText(titleTextView, suggestItem.mName);
        ViewUtil.setText(downloadTextView, suggestItem.mDownloadNumLabel);

        // Gets the suggestion's package info from the content resolver and its locally installed
        // version code, and passes both to the button helper together with the adapter.
        PackageInfos packageInfos = PackageInfos.getPackageInfo(getContext().getContentResolver(), suggestItem.mPackageName);
        int localVersionCode = ApkUtil.getVersionCode(getContext(), suggestItem.mPackageName);

        {
            // Only the download button is handed to the helper; the other two view arguments are
            // null.
            buttonBusiness.setViews(null, null, downloadButton);
        }
        buttonBusiness.setData(mAdapter, packageInfos, suggestItem, localVersionCode);
    }

    @Override
    protected PackageInfos getPackageInfos()
    {
        // Returns the value from the most recent setData, or null before the first call.
        return mPackageInfos;
    }

    private OnClickListener mSuggestClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Null for a slot whose root was never tagged, in which case the click does nothing.
            App item = (App) v.getTag();
            if (item == null)
            {
                return;
            }

            AppDetailActivity.launch(v.getContext(), item.mId, item.mName);
        }
    };
}
