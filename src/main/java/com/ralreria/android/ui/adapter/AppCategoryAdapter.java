/*
 * Binds category entries to list rows that show an icon, a title and up to six sub-tag cells.
 * Tapping the title opens SubCategoryActivity with index 0, and tapping the n-th sub-tag opens it
 * with index n, passing the whole tag list each time. Rows are recycled through a ViewHolder kept
 * as the view tag, so every call rebinds text, listeners and visibility for the current item.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.CategoryEntry;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.ViewUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.SubCategoryActivity;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AppCategoryAdapter extends BaseAdapter<IItem> {

    /**
     * Used for inflating rows and for launching SubCategoryActivity from the click listeners.
     */
    private Context context;
    public AppCategoryAdapter(Context context, List<IItem> items) {
        super(context, items);
        this.context=context;
        setNotifyOnChange(true);
    }

    class ViewHolder{
        //标题左图
        ImageView icon;
        //标题
        TextView category;
        //一级标题布局
        LinearLayout category_first;
        //子标签
        TextView sub1, sub2, sub3, sub4, sub5, sub6;
        //子标签layout
        LinearLayout subl1, subl2, subl3, subl4, subl5, subl6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, null);
            ViewHolder viewHolder=new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.category = (TextView) convertView.findViewById(R.id.title);
            viewHolder.category_first=(LinearLayout)convertView.findViewById(R.id.category_first);
            viewHolder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
            viewHolder.sub2 = (TextView) convertView.findViewById(R.id.sub2);
            viewHolder.sub3 = (TextView) convertView.findViewById(R.id.sub3);
            viewHolder.sub4 = (TextView) convertView.findViewById(R.id.sub4);
            viewHolder.sub5 = (TextView) convertView.findViewById(R.id.sub5);
            viewHolder.sub6 = (TextView) convertView.findViewById(R.id.sub6);
            viewHolder.subl1 = (LinearLayout) convertView.findViewById(R.id.subl1);
            viewHolder.subl2 = (LinearLayout) convertView.findViewById(R.id.subl2);
            viewHolder.subl3 = (LinearLayout) convertView.findViewById(R.id.subl3);
            viewHolder.subl4 = (LinearLayout) convertView.findViewById(R.id.subl4);
            viewHolder.subl5 = (LinearLayout) convertView.findViewById(R.id.subl5);
            viewHolder.subl6 = (LinearLayout) convertView.findViewById(R.id.subl6);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder=(ViewHolder)convertView.getTag();
        // Every item is cast to CategoryEntry, so the list must hold only that IItem type.
        final CategoryEntry item = (CategoryEntry) (getItem(position));
        // The common options are cloned and overridden so that loading, an empty URL and a failed
        // load all show the default label image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(DisplayImageOptionsHelper.getCommonDisplayImageOptions())
                .showStubImage(R.drawable.ic_label_default).showImageForEmptyUri(R.drawable.ic_label_default)
                .showImageOnFail(R.drawable.ic_label_default).build();
        ImageLoaderHelper.displayImage(item.mIcon, viewHolder.icon, null, options);

        // The listener is replaced on each bind because the captured item changes when the row is
        // recycled.
        viewHolder.category_first.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SubCategoryActivity.launch(context,item.mName,item.mId,item.mArrTag,0);
                }
        });
        viewHolder.category.setText(item.mName);
        //子标签
        TextView[] subTags = new TextView[] {
            viewHolder.sub1, viewHolder.sub2, viewHolder.sub3,
            viewHolder.sub4, viewHolder.sub5, viewHolder.sub6
        };
        LinearLayout[] subTagsl = new LinearLayout[] {
            viewHolder.subl1, viewHolder.subl2, viewHolder.subl3,
            viewHolder.subl4, viewHolder.subl5, viewHolder.subl6
        };
        // Only the first six tags get text and become visible. Cells beyond the tag count are
        // cleared and hidden, so a recycled row does not show the sub-tags from its previous item.
        if (item.mArrTag.size()>0) {

            for (int i = 0; i < item.mArrTag.size(); i++) {
                if (i >= 6) {
                    // 最多显示6个子标签
                    break;
                }
                // Tag positions are passed 1-based because 0 stands for the title row; for example
                // the third sub-tag (i = 2) launches with 3.
                final  int h=i+1;
                CategoryEntry.CategorySubTag subTag = item.mArrTag.get(i);
                subTags[i].setText(subTag.mName);
                subTagsl[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SubCategoryActivity.launch(context, item.mName, item.mId, item.mArrTag, h);
                    }
                });
                ViewUtil.setViewVisibility(subTagsl[i], View.VISIBLE);
            }
        }
        // Starts after the last filled cell: with 3 tags it clears cells 3 to 5, and with 6 or
        // more it clears nothing. INVISIBLE keeps each cell's space, so the row layout is the same
        // whatever the tag count.
        for (int i = Math.min(item.mArrTag.size(), 6); i < 6; i++) {
            subTags[i].setText(null);
            subTagsl[i].setOnClickListener(null);
            ViewUtil.setViewVisibility(subTagsl[i], View.INVISIBLE);
        }

        return convertView;
    }
}
