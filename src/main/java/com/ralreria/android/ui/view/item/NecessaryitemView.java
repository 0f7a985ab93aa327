/*
 * Shows one app entry as an icon, name, size and star rating, filled from an App in setData(). The
 * icon loads through Picasso, and the rating comes from the App's hot percentage or a fixed
 * default.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.StringUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.ui.view.MyRatingBar;
import com.squareup.picasso.Picasso;

public class NecessaryitemView extends LinearLayout {
    protected View mRootView;
    TextView title,size;
    ImageView icon;
    private Context mContext;
    MyRatingBar mRatingBar;

    private BaseAdapter<IItem> mAdapter;

    public NecessaryitemView(Context context, BaseAdapter<IItem> adapter) {
        super(context);
        mAdapter = adapter;
        mContext = context;
        initAppItemView();
    }

    private void initAppItemView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_necessary_item, this);
        icon= findViewById(R.id.image_necessary);
        title = findViewById(R.id.txt_necessary_name);
        size = findViewById(R.id.size);
        mRatingBar = findViewById(R.id.myRatingBar);

    }

    public void setData(int position, App app) {
        // With no icon URL, the default drawable still goes through Picasso, which also replaces
        // any image a recycled row holds from its previous app.
        if (!StringUtil.isEmpty(app.mIconUrl)) {
            Picasso.with(mContext).load(app.mIconUrl).placeholder(R.drawable.ic_icon_default).error(R.drawable.ic_icon_default).into(icon);
        } else {
            Picasso.with(mContext).load(R.drawable.ic_icon_default).into(icon);
        }
        title.setText(app.mName != null ? app.mName : "");
        size.setText(app.mAppSizeText != null ? app.mAppSizeText : "");
        if (!StringUtil.isEmpty(app.mHot)){
            // mHot is a percentage such as "80%"; scale it to the rating range
            String strSubstring = app.mHot.substring(0, app.mHot.indexOf("%"));
            // For example, "80%" gives 80 * 0.05 = 4.0 and "100%" gives 5.0.
            mRatingBar.setRating(Float.parseFloat(strSubstring)*0.05f);
        }else {
            // Without a hot value, the rating defaults to 3.
            mRatingBar.setRating(Float.parseFloat(String.valueOf(3)));
        }

    }


}
