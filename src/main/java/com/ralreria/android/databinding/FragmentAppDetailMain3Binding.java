/*
 * Gives typed access to the 42 id-bearing views of the fragment_app_detail_main3 layout. These
 * include two download buttons with their TextProgressBars, two MyRatingBar views, six numbered
 * cert text views, a TabLayout with a ViewPager, a FlatGallery and a RecyclerView. The constructor
 * stores each view in a public final field exactly once. The inflate methods build the tree from
 * the layout, and the bind methods wrap an existing one. The overloads without a component forward
 * DataBindingUtil's default component to the deprecated overloads that take one.
 */
package com.ralreria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralreria.android.R;
import com.ralreria.android.ui.view.NScrollView;
import com.ralreria.android.ui.view.NestedScrollLayout;
import com.ralreria.android.ui.view.AppBarRoundImageView;
import com.ralreria.android.ui.view.AppItemRoundImageView;
import com.ralreria.android.ui.view.FlatGallery;
import com.ralreria.android.ui.view.MyRatingBar;
import com.ralreria.android.ui.view.TextProgressBar;

public abstract class FragmentAppDetailMain3Binding extends ViewDataBinding {
  @NonNull
  public final ImageView backLeft;

  /**
   * barDownloadBtn and barDownloadPro pair with downloadBtn and downloadPro further down. The two
   * pairs are distinct views, so updating one pair leaves the other unchanged.
   */
  @NonNull
  public final Button barDownloadBtn;

  @NonNull
  public final TextProgressBar barDownloadPro;

  /**
   * barRatingBar and ratingBar are separate MyRatingBar instances; setting a rating on one does
   * not touch the other.
   */
  @NonNull
  public final MyRatingBar barRatingBar;

  /**
   * cert1Text to cert6Text come from ids cert1_text to cert6_text and map, in that order, to
   * binding slots 23 to 28.
   */
  @NonNull
  public final TextView cert1Text;

  @NonNull
  public final TextView cert2Text;

  @NonNull
  public final TextView cert3Text;

  @NonNull
  public final TextView cert4Text;

  @NonNull
  public final TextView cert5Text;

  @NonNull
  public final TextView cert6Text;

  /**
   * The change fields and the introduce fields form two parallel sets of the same types: a
   * LinearLayout container, an action TextView, a LinearLayout action view, an ImageView icon and
   * a content TextView. The change set adds changeVersion on top of these.
   */
  @NonNull
  public final TextView changeAction;

  @NonNull
  public final LinearLayout changeActionView;

  @NonNull
  public final TextView changeContent;

  @NonNull
  public final ImageView changeIcon;

  @NonNull
  public final LinearLayout changeLogLayout;

  @NonNull
  public final TextView changeVersion;

  /**
   * This is the same NestedScrollLayout type that is the root of activity_nested_view_pager. Here
   * it is an inner view, and the root is a RelativeLayout.
   */
  @NonNull
  public final NestedScrollLayout contentRootAppdetail;

  @NonNull
  public final Button downloadBtn;

  @NonNull
  public final TextProgressBar downloadPro;

  @NonNull
  public final FlatGallery gallery;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final AppBarRoundImageView iconBarImage;

  @NonNull
  public final AppItemRoundImageView iconImage;

  @NonNull
  public final ImageView imageBg;

  @NonNull
  public final TextView introduceAction;

  @NonNull
  public final LinearLayout introduceActionView;

  @NonNull
  public final TextView introduceContent;

  @NonNull
  public final ImageView introduceIcon;

  @NonNull
  public final LinearLayout introductionLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final MyRatingBar ratingBar;

  @NonNull
  public final RecyclerView relateApps;

  @NonNull
  public final NScrollView scrollView;

  @NonNull
  public final ImageView setConfirm;

  @NonNull
  public final TabLayout tablayout;

  @NonNull
  public final RelativeLayout tagLayout;

  @NonNull
  public final ImageView titleDownButton;

  @NonNull
  public final ImageView titleShareButton;

  @NonNull
  public final TextView titleTxt;

  /**
   * Held as a FrameLayout, so only FrameLayout methods are reachable through this field.
   */
  @NonNull
  public final FrameLayout titlebarViewstub;

  @NonNull
  public final TextView versionText;

  /**
   * This is the older androidx ViewPager, driven by a PagerAdapter. Unlike the ViewPager2 in the
   * nested view pager binding, tablayout can link to it with setupWithViewPager.
   */
  @NonNull
  public final ViewPager viewpagerView;

  /**
   * Parameters follow the alphabetical order of the fields, not the order of the views in the
   * layout, and the Impl passes its casts in exactly this order. Adding, removing or renaming a
   * view therefore means changing the field, this parameter list, the assignments and the Impl's
   * argument list together. Otherwise views land in the wrong fields or a cast fails.
   */
  protected FragmentAppDetailMain3Binding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView backLeft, Button barDownloadBtn,
      TextProgressBar barDownloadPro, MyRatingBar barRatingBar, TextView cert1Text,
      TextView cert2Text, TextView cert3Text, TextView cert4Text, TextView cert5Text,
      TextView cert6Text, TextView changeAction, LinearLayout changeActionView,
      TextView changeContent, ImageView changeIcon, LinearLayout changeLogLayout,
      TextView changeVersion, NestedScrollLayout contentRootAppdetail, Button downloadBtn,
      TextProgressBar downloadPro, FlatGallery gallery, LinearLayout headerContainer,
      AppBarRoundImageView iconBarImage, AppItemRoundImageView iconImage, ImageView imageBg,
      TextView introduceAction, LinearLayout introduceActionView, TextView introduceContent,
      ImageView introduceIcon, LinearLayout introductionLayout, TextView nameText,
      MyRatingBar ratingBar, RecyclerView relateApps, NScrollView scrollView, ImageView setConfirm,
      TabLayout tablayout, RelativeLayout tagLayout, ImageView titleDownButton,
      ImageView titleShareButton, TextView titleTxt, FrameLayout titlebarViewstub,
      TextView versionText, ViewPager viewpagerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backLeft = backLeft;
    this.barDownloadBtn = barDownloadBtn;
    this.barDownloadPro = barDownloadPro;
    this.barRatingBar = barRatingBar;
    this.cert1Text = cert1Text;
    this.cert2Text = cert2Text;
    this.cert3Text = cert3Text;
    this.cert4Text = cert4Text;
    this.cert5Text = cert5Text;
    this.cert6Text = cert6Text;
    this.changeAction = changeAction;
    this.changeActionView = changeActionView;
    this.changeContent = changeContent;
    this.changeIcon = changeIcon;
    this.changeLogLayout = changeLogLayout;
    this.changeVersion = changeVersion;
    this.contentRootAppdetail = contentRootAppdetail;
    this.downloadBtn = downloadBtn;
    this.downloadPro = downloadPro;
    this.gallery = gallery;
    this.headerContainer = headerContainer;
    this.iconBarImage = iconBarImage;
    this.iconImage = iconImage;
    this.imageBg = imageBg;
    this.introduceAction = introduceAction;
    this.introduceActionView = introduceActionView;
    this.introduceContent = introduceContent;
    this.introduceIcon = introduceIcon;
    this.introductionLayout = introductionLayout;
    this.nameText = nameText;
    this.ratingBar = ratingBar;
    this.relateApps = relateApps;
    this.scrollView = scrollView;
    this.setConfirm = setConfirm;
    this.tablayout = tablayout;
    this.tagLayout = tagLayout;
    this.titleDownButton = titleDownButton;
    this.titleShareButton = titleShareButton;
    this.titleTxt = titleTxt;
    this.titlebarViewstub = titlebarViewstub;
    this.versionText = versionText;
    this.viewpagerView = viewpagerView;
  }

  @NonNull
  public static FragmentAppDetailMain3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppDetailMain3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root is used only for layout parameters, and the caller adds the
    // returned view.
    return ViewDataBinding.<FragmentAppDetailMain3Binding>inflateInternal(inflater, R.layout.fragment_app_detail_main3, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAppDetailMain3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppDetailMain3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAppDetailMain3Binding>inflateInternal(inflater, R.layout.fragment_app_detail_main3, null, false, component);
  }

  @NonNull
  public static FragmentAppDetailMain3Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppDetailMain3Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a tree inflated from fragment_app_detail_main3.
    return (FragmentAppDetailMain3Binding)bind(component, view, R.layout.fragment_app_detail_main3);
  }
}
