/*
 * Gives typed access to the activity_touch_event_demo layout, whose only looked-up view is the
 * moveresult TextView, kept in a final field that the constructor sets. Inflating builds the tree
 * from the layout, and binding wraps a tree that already exists. The overloads without a component
 * pass DataBindingUtil's default component to the deprecated overloads that take one, which do the
 * work.
 */
package com.ralreria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralreria.android.R;

public abstract class ActivityTouchEventDemoBinding extends ViewDataBinding {
  /**
   * The binding itself never writes to this view, so its text is whatever callers set on it.
   */
  @NonNull
  public final TextView moveresult;

  protected ActivityTouchEventDemoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView moveresult) {
    super(_bindingComponent, _root, _localFieldCount);
    this.moveresult = moveresult;
  }

  @NonNull
  public static ActivityTouchEventDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTouchEventDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTouchEventDemoBinding>inflateInternal(inflater, R.layout.activity_touch_event_demo, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTouchEventDemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTouchEventDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTouchEventDemoBinding>inflateInternal(inflater, R.layout.activity_touch_event_demo, null, false, component);
  }

  @NonNull
  public static ActivityTouchEventDemoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTouchEventDemoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a tree inflated from activity_touch_event_demo.
    return (ActivityTouchEventDemoBinding)bind(component, view, R.layout.activity_touch_event_demo);
  }
}
