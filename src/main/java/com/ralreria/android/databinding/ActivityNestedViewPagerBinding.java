/*
 * Gives typed access to the views of the activity_nested_view_pager layout: a TabLayout and a
 * ViewPager2, each held in a final field that the constructor sets once. The inflate methods build
 * the view tree from that layout, and the bind methods wrap a tree that already exists. Both paths
 * return the concrete subclass that the data binding library picks. Each overload without a
 * component argument forwards to its twin with DataBindingUtil's default component.
 */
package com.ralreria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ralreria.android.R;

public abstract class ActivityNestedViewPagerBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout tablayout;

  /**
   * A ViewPager2 takes a RecyclerView.Adapter, so linking it to tablayout needs a
   * TabLayoutMediator rather than setupWithViewPager.
   */
  @NonNull
  public final ViewPager2 viewpagerView;

  protected ActivityNestedViewPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TabLayout tablayout, ViewPager2 viewpagerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tablayout = tablayout;
    this.viewpagerView = viewpagerView;
  }

  @NonNull
  public static ActivityNestedViewPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNestedViewPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // returned root view itself.
    return ViewDataBinding.<ActivityNestedViewPagerBinding>inflateInternal(inflater, R.layout.activity_nested_view_pager, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityNestedViewPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNestedViewPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityNestedViewPagerBinding>inflateInternal(inflater, R.layout.activity_nested_view_pager, null, false, component);
  }

  @NonNull
  public static ActivityNestedViewPagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNestedViewPagerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityNestedViewPagerBinding)bind(component, view, R.layout.activity_nested_view_pager);
  }
}
