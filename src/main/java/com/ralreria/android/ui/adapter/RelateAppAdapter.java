/*
 * Shows related apps in a RecyclerView. Each holder displays an icon loaded through Picasso, a
 * name and a rating. Tapping the icon opens that app's detail screen through Helper.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqucn.util.StringUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.R;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.MyRatingBar;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RelateAppAdapter extends RecyclerView.Adapter<RelateAppAdapter.RelateAppViewHolder> {
    private Context context;
    private List<App> mRelateAppList;

    public RelateAppAdapter(Context context, List<App> relateAppList) {
        this.context = context;
        mRelateAppList = relateAppList;
    }

    @Override
    public RelateAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_relate_app, null);
        return new RelateAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelateAppViewHolder holder, int position) {
        App app = mRelateAppList.get(position);
        holder.bind(app);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return mRelateAppList.size();
    }

    /**
     * Inner (non-static) class, so holders reach the adapter's context for Picasso and for opening
     * the detail screen.
     */
    class RelateAppViewHolder extends RecyclerView.ViewHolder {
        ImageView image_necessary;
        TextView necessary_name;
        MyRatingBar necessary_ratingBar;

        public RelateAppViewHolder(View itemView) {
            super(itemView);
            image_necessary = (ImageView) itemView.findViewById(R.id.image_necessary);
            necessary_name = (TextView) itemView.findViewById(R.id.necessary_name);
            necessary_ratingBar = (MyRatingBar) itemView.findViewById(R.id.necessary_ratingBar);
        }

        public void bind(final App app) {
            // Apps with an icon URL show the default icon while loading and again if loading
            // fails. Apps without one get the default icon directly.
            if (!StringUtil.isEmpty(app.mIconUrl)) {
                Picasso.with(context).load(app.mIconUrl).placeholder(R.drawable.ic_icon_default).
                        error(R.drawable.ic_icon_default).into(image_necessary);
            } else {
                Picasso.with(context).load(R.drawable.ic_icon_default).into(image_necessary);
            }
            image_necessary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helper.startAppDetailActivity(context, app);
                }
            });

            // A null name is shown as an empty string so stale text from a recycled holder is
            // cleared.
            necessary_name.setText(app.mName == null ? "" : app.mName);

            // mHot must contain "%" preceded by a number. Otherwise substring or parseFloat
            // throws. For example, "80%" gives 80, and 80 × 0.05 gives a rating of 4.0, so 100%
            // maps to 5.
            if (!StringUtil.isEmpty(app.mHot)) {
                // 热度百分比换算为评分
                float mRating = Float.parseFloat(String.valueOf(0.05)) * Float.parseFloat(app.mHot.substring(0, app.mHot.indexOf("%")));
                necessary_ratingBar.setRating(mRating);
            } else {
                // With no hot value the rating is fixed at 3.
                necessary_ratingBar.setRating(Float.parseFloat(String.valueOf(3)));
            }
        }
    }
}
