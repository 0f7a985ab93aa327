/*
 * Lists an app's past versions beneath one header row that shows the current app's package,
 * version, date, size, developer and permissions. Position 0 is always the header, and each later
 * position maps to data index position minus one, which is why the count is the list size plus
 * one. Header rows use an inflated layout whose text views the holder looks up; version rows are
 * HistoryRecyclerItem views built with a back reference to this adapter. setApp supplies the
 * detail shown in the header and copied into every version row.
 */
package com.ralreria.android.scroll.common.adapter;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.AppDetail;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.R;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.item.HistoryRecyclerItem;

import java.util.List;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.HistoryViewHolder> {

    /**
     * Version entries, public and held by reference; their size plus the header row gives
     * getItemCount.
     */
    public List<App> data;
    private Context mContext;
    private AppDetail appDetail;

    final private int TYPE_HEAD = 0;
    final private int TYPE_ITEM = 1;
    final private int TYPE_FOOT = -1;

    public HistoryRecyclerAdapter(Context mContext, List<App> data){
        this.mContext = mContext;
        this.data = data;
    }

    /**
     * Must be called before any version row is bound, because onBindViewHolder reads the detail's
     * name, package and icon for each of those rows without a null check.
     */
    public void setApp(AppDetail mApp){
        this.appDetail = mApp;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HistoryRecyclerItem item = null;
        if (viewType == TYPE_HEAD){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history_head, parent, false);
            return new HistoryViewHolder(view, viewType);
        }else {
            item = new HistoryRecyclerItem(mContext, this);
        }
        return new HistoryViewHolder(item, viewType);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_HEAD){

            // With no detail, the header keeps whatever text its layout was inflated with.
            if (appDetail != null) {
                holder.introduce_package.setText(appDetail.mPackageName);
                holder.introduce_version.setText(appDetail.mVersionName);
                holder.introduce_date.setText(Helper.formatDateY(appDetail.mDate));
                holder.introduce_size.setText(appDetail.mAppSizeText);
                holder.introduce_developer.setText(
                        appDetail.mDeveloper != null ? appDetail.mDeveloper : ""
                );
            }

            // The permissions text is set only when there is at least one permission; otherwise
            // the view keeps its layout text.
            if (appDetail != null && appDetail.mPermissions != null && appDetail.mPermissions.size() > 0) {
                holder.introduce_permissions.setText(getPermissions(appDetail.mPermissions));
            }
        }else {
            // Position 0 is the header row
            App app = data.get(position-1);
            // Overwrites the version entry's name, package and icon with the detail's, so every
            // row shows the current app's identity; the change is made on the list's own objects.
            app.mName = appDetail.mName;
            app.mHPackageName = appDetail.mPackageName;
            app.mIconUrl = appDetail.mIconUrl;
            holder.item.setData(app, 0);
        }
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

    /**
     * Joins the permissions one per line, with a trailing newline; for example, A and B give A,
     * newline, B, newline.
     */
    private String getPermissions(List<String> permissions) {
        StringBuffer sb = new StringBuffer();
        for (String permission : permissions) {
            sb.append(permission).append("\n");
        }
        return sb.toString();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder{

        private TextView introduce_package;
        private TextView introduce_version;
        private TextView introduce_date;
        private TextView introduce_size;
        private TextView introduce_developer;
        private TextView introduce_permissions;

        private HistoryRecyclerItem item;
        private int viewType;

        HistoryViewHolder(View view, int viewType){
            super(view);
            this.viewType = viewType;
            if (viewType == TYPE_HEAD){
                this.introduce_package = view.findViewById(R.id.introduce_package);
                this.introduce_version = view.findViewById(R.id.introduce_version);
                this.introduce_date = view.findViewById(R.id.introduce_date);
                this.introduce_size = view.findViewById(R.id.introduce_size);
                this.introduce_developer = view.findViewById(R.id.introduce_developer);
                this.introduce_permissions = view.findViewById(R.id.introduce_permissions);
            }else {
                this.item = (HistoryRecyclerItem) view;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and the fragment turns on stable ids, so each id follows a position
        // rather than a particular version entry.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return TYPE_HEAD;
        }else {
            return TYPE_ITEM;
        }
    }
}
