/*
 * Shows a list of apps as NecessaryitemView rows. The adapter keeps its own reference to the data
 * list and answers count, item and id from it, instead of deferring to the superclass. Each row is
 * given both its position and its App. The row view is also handed this adapter. The display size
 * and the isWhite flag are captured once, at construction.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralreria.android.ui.view.item.NecessaryitemView;

import java.util.List;

public class NecessaryAdapter extends BaseAdapter<IItem> {

  /**
   * Shares the caller's list, so changes the caller makes to it show up here without copying; a
   * null list makes getCount throw.
   */
  private List<IItem> datas;
  private Context context;
  int width, height;
  WindowManager wm;
  boolean isWhite = false;

  public NecessaryAdapter(Context context, List<IItem> datas, boolean isWhite) {
    super(context, datas);
    this.datas = datas;
    this.context = context;
    this.isWhite = isWhite;
    wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Reads the default display's width and height once, so later rotation or resizing is not
    // reflected in these values.
    width = wm.getDefaultDisplay().getWidth();
    height = wm.getDefaultDisplay().getHeight();
  }

  @Override
  public int getCount() {
    return datas.size();
  }

  @Override
  public IItem getItem(int position) {
    return datas.get(position);
  }

  @Override
  public long getItemId(int position) {
    App app = (App) datas.get(position);
    // Uses the app's own id as the row id, so every entry must be an App.
    return app.mId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    NecessaryitemView itemView;
    if (convertView == null) {
      itemView = new NecessaryitemView(getContext(), this);
    } else {
      itemView = (NecessaryitemView) convertView;
    }
    itemView.setData(position, (App) getItem(position));
    return itemView;

  }
}
