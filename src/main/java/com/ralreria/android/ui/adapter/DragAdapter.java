/*
 * Shows the user's channel list in a grid, plus one trailing "添加栏目" (add channel) cell after the
 * last channel. The list can be reordered by dragging, added to and removed from. Every edit
 * changes the shared channelList in place and sets isListChanged. Most edits also call
 * notifyDataSetChanged, either directly or through setDeleteVisible, so the grid redraws. The
 * delete icon on a row calls back into the hosting CategoryActivity, which decides how to remove
 * the item.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqucn.market.model.ChannelItem;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.CategoryActivity;

import java.util.List;

public class DragAdapter extends BaseAdapter {

    private static final String TAG = "DragAdapter";
    /**
     * Set to true by every add, remove and exchange, and nothing in this class sets it back to
     * false, so it means "changed at least once since construction".
     */
    private boolean isListChanged = false;
    /**
     * 是否显示删除按钮
     */
    boolean deleteIsVisible = true;
    /**
     * These hold the views of whichever row getView built last; they are not per-row state.
     */
    private ImageView item_icon;
    private TextView item_text;
    private ImageView item_delete;
    /**
     * 可以拖动的列表（即用户选择的频道列表）
     */
    public List<ChannelItem> channelList;
    /**
     * Index consumed by remove(); -1 means nothing is selected, and remove() resets it to -1
     * afterwards.
     */
    public int remove_position = -1;//点击删除哪一项
    /**
     * 上下文
     */
    private Context context;
    private boolean isUser = false;

    public DragAdapter(Context context, List<ChannelItem> channelList, boolean isUser) {
        this.context = context;
        this.channelList = channelList;
        this.isUser = isUser;
    }

    @Override
    public int getCount() {
        // The extra cell is the add tile; for example, 4 channels give 5 cells, and position 4 is
        // the add tile.
        return channelList == null ? 0 : channelList.size() + 1;
    }

    @Override
    public ChannelItem getItem(int position) {
        // Returns null only for an empty list; for a non-empty list, position must be below
        // channelList.size(), because the add-tile position would throw.
        if (channelList != null && channelList.size() != 0) {
            return channelList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A fresh row is inflated on every call, so a row's content depends only on position and
        // the current list.
        view = LayoutInflater.from(context).inflate(R.layout.adapter_mygridview_item, null);
        item_icon = (ImageView) view.findViewById(R.id.item_icon);
        item_text = (TextView) view.findViewById(R.id.text_item);
        item_delete = (ImageView) view.findViewById(R.id.imageView_delete_catecory);
        // Any position from channelList.size() up, that is the last cell, falls through to the add
        // tile below.
        if (position < channelList.size()) {
            if (position == 0) {
                item_icon.setBackgroundResource(R.drawable.necessary);
            } else if (position == 1) {
                item_icon.setBackgroundResource(R.drawable.category);
            } else {
                item_icon.setBackgroundResource(R.drawable.other);
            }

            if (deleteIsVisible) {//显示删除
                // Within this branch position is always below getCount() - 1, so in practice only
                // the first two channels lose their delete icon.
                if (position == 0 || position == 1 || position >= getCount() - 1) {
                    item_delete.setVisibility(View.GONE);
                } else {
                    item_delete.setVisibility(View.VISIBLE);
                }
            } else {
                item_delete.setVisibility(View.GONE);
            }
            final ChannelItem channel = getItem(position);
            item_text.setText(channel.getName());
            item_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CategoryActivity) context).deleteItem(position);
                }
            });

        } else {
            // 末尾的“添加栏目”项
            item_icon.setBackgroundResource(R.drawable.select_tag);
            item_text.setText("添加栏目");
            item_delete.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 添加频道列表
     */
    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        isListChanged = true;
        setDeleteVisible(true);
    }

    /**
     * 数据拖动时交换位置
     */
    public void exchange(int dragPostion, int dropPostion) {
        Log.d(DragAdapter.TAG, "startPostion=" + dragPostion + ";endPosition=" + dropPostion);
        // Positions 0 to 2 and the add tile are fixed, so both indexes must lie between 3 and
        // channelList.size() - 1.
        if (dragPostion > 2 && dropPostion > 2 && dropPostion < getCount() - 1 && dragPostion < getCount() - 1) {
            ChannelItem dragItem = getItem(dragPostion);
            // Inserting before removing shifts indexes differently in each direction. For example,
            // with drag 3 and drop 5, the item is added at 6 and then index 3 is removed, which
            // leaves it at 5. With drag 5 and drop 3, it is added at 3 and then the old copy, now
            // at 6, is removed.
            if (dragPostion < dropPostion) {
                channelList.add(dropPostion + 1, dragItem);
                channelList.remove(dragPostion);
            } else {
                channelList.add(dropPostion, dragItem);
                channelList.remove(dragPostion + 1);
            }
            isListChanged = true;
            notifyDataSetChanged();
        }
    }


    public List<ChannelItem> getChannnelLst() {
        return channelList;
    }

    /**
     * 删除指定项
     */
    public void setRemove(ChannelItem position) {
        // Removes by object equality rather than by index, despite the parameter name.
        channelList.remove(position);
        isListChanged = true;
        setDeleteVisible(true);
    }

    public void remove() {
        // remove_position must already hold a valid index; the default of -1 makes the list throw.
        channelList.remove(remove_position);
        remove_position = -1;
        isListChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 设置列表数据
     */
    public void setListDate(List<ChannelItem> list) {
        // Replaces the list reference without notifying, so the caller must refresh the grid.
        channelList = list;
    }

    /**
     * 获取是否可见
     */
    public boolean isVisible() {
        return deleteIsVisible;
    }

    public boolean isListChanged() {
        return isListChanged;
    }

    // 设置是否显示删除按钮
    public void setDeleteVisible(boolean isShow) {
        deleteIsVisible = isShow;
        notifyDataSetChanged();
    }

    public boolean getIsDeleteVisible() {
        return deleteIsVisible;
    }

    public void setVisible(boolean b) {
    }

    public void setShowDropItem(boolean show_drop_item) {
    }

}
