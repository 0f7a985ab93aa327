/*
 * Concrete binding for fragment_app_detail_main3. The public constructor has mapBindings walk the
 * view tree once into a 43-slot array: slot 0 holds the RelativeLayout root, and slots 1 to 42 are
 * filled through the id table. The private constructor then casts each slot into the parent's
 * fields. The layout binds no variables and observes no fields, so the dirty flag is the only
 * state: invalidateAll sets it and schedules a rebind, executeBindings clears it, and
 * hasPendingBindings reads it under the same lock.
 */
package com.ralreria.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralreria.android.R;

public class FragmentAppDetailMain3BindingImpl extends FragmentAppDetailMain3Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots are numbered 1 to 42 in the order the ids are listed here. The array size of 43
        // passed to mapBindings must stay one more than the highest slot, because slot 0 is the
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image_bg, 1);
        sViewsWithIds.put(R.id.titlebar_viewstub, 2);
        sViewsWithIds.put(R.id.back_left, 3);
        sViewsWithIds.put(R.id.icon_bar_image, 4);
        sViewsWithIds.put(R.id.title_txt, 5);
        sViewsWithIds.put(R.id.bar_ratingBar, 6);
        sViewsWithIds.put(R.id.bar_download_btn, 7);
        sViewsWithIds.put(R.id.bar_download_pro, 8);
        sViewsWithIds.put(R.id.set_confirm, 9);
        sViewsWithIds.put(R.id.title_down_button, 10);
        sViewsWithIds.put(R.id.title_share_button, 11);
        sViewsWithIds.put(R.id.content_root_appdetail, 12);
        sViewsWithIds.put(R.id.scrollView, 13);
        sViewsWithIds.put(R.id.header_container, 14);
        sViewsWithIds.put(R.id.icon_image, 15);
        sViewsWithIds.put(R.id.name_text, 16);
        sViewsWithIds.put(R.id.ratingBar, 17);
        sViewsWithIds.put(R.id.version_text, 18);
        sViewsWithIds.put(R.id.download_btn, 19);
        sViewsWithIds.put(R.id.download_pro, 20);
        sViewsWithIds.put(R.id.gallery, 21);
        sViewsWithIds.put(R.id.tag_layout, 22);
        sViewsWithIds.put(R.id.cert1_text, 23);
        sViewsWithIds.put(R.id.cert2_text, 24);
        sViewsWithIds.put(R.id.cert3_text, 25);
        sViewsWithIds.put(R.id.cert4_text, 26);
        sViewsWithIds.put(R.id.cert5_text, 27);
        sViewsWithIds.put(R.id.cert6_text, 28);
        sViewsWithIds.put(R.id.change_log_layout, 29);
        sViewsWithIds.put(R.id.change_action_view, 30);
        sViewsWithIds.put(R.id.change_action, 31);
        sViewsWithIds.put(R.id.change_icon, 32);
        sViewsWithIds.put(R.id.change_version, 33);
        sViewsWithIds.put(R.id.change_content, 34);
        sViewsWithIds.put(R.id.introduction_layout, 35);
        sViewsWithIds.put(R.id.introduce_action_view, 36);
        sViewsWithIds.put(R.id.introduce_action, 37);
        sViewsWithIds.put(R.id.introduce_icon, 38);
        sViewsWithIds.put(R.id.introduce_content, 39);
        sViewsWithIds.put(R.id.relate_apps, 40);
        sViewsWithIds.put(R.id.tablayout, 41);
        sViewsWithIds.put(R.id.viewpager_view, 42);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentAppDetailMain3BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    private FragmentAppDetailMain3BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical parameter order, so slot numbers jump.
        // R.id.back_left is slot 3 and becomes the first view argument, backLeft;
        // R.id.bar_download_btn is slot 7 and becomes barDownloadBtn; slot 1, R.id.image_bg,
        // appears only twenty-fourth, as imageBg. Each cast must match both the parent's parameter
        // type and the view's class in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.Button) bindings[7]
            , (com.ralreria.android.ui.view.TextProgressBar) bindings[8]
            , (com.ralreria.android.ui.view.MyRatingBar) bindings[6]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[31]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[34]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.TextView) bindings[33]
            , (com.ralreria.android.ui.view.NestedScrollLayout) bindings[12]
            , (android.widget.Button) bindings[19]
            , (com.ralreria.android.ui.view.TextProgressBar) bindings[20]
            , (com.ralreria.android.ui.view.FlatGallery) bindings[21]
            , (android.widget.LinearLayout) bindings[14]
            , (com.ralreria.android.ui.view.AppBarRoundImageView) bindings[4]
            , (com.ralreria.android.ui.view.AppItemRoundImageView) bindings[15]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[37]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.TextView) bindings[39]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.TextView) bindings[16]
            , (com.ralreria.android.ui.view.MyRatingBar) bindings[17]
            , (androidx.recyclerview.widget.RecyclerView) bindings[40]
            , (com.ralreria.android.ui.view.NScrollView) bindings[13]
            , (android.widget.ImageView) bindings[9]
            , (com.google.android.material.tabs.TabLayout) bindings[41]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.TextView) bindings[18]
            , (androidx.viewpager.widget.ViewPager) bindings[42]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root's tag is cleared first, so afterwards the root view holds this binding instead
        // of a layout marker.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last so all 42 fields and mboundView0 are set before requestRebind schedules
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value 1 is the only dirty bit this binding uses; any nonzero value makes
                // hasPendingBindings return true.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The read shares its lock with invalidateAll and executeBindings, so a caller on
            // another thread sees the flag either set or cleared, never half-written.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no observed field change ever requests a rebind, which matches the
        // local field count of 0 passed to the parent.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is written to the views, so a rebind only marks the binding clean.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
