/*
 * Shows an app's screenshots full-screen in a gallery, with a row of indicator dots. onCreate
 * reads the URL list, start position and orientation from the arguments, and a shared set of URLs
 * from the application's data store. setupViews adds one dot per URL, then binds the gallery. Each
 * selection highlights the matching dot and adds the shown URL to the shared set. Tapping any
 * screenshot triggers the activity's back action, and the gallery opens at the requested position.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.ScreenshotAdapter;
import com.ralreria.android.ui.view.LowSpeedGallery;

import java.util.HashSet;
import java.util.List;

public class ScreenshotFragment extends BaseFragment {

    private List<String> mScreenshotUrlList;
    private boolean mIsHorizontal;
    private int mPosition;
    /**
     * Fetched from MarketApplication's data store under "extra_screenshot_click_to_show_urls"
     * rather than from the arguments; onItemSelected adds each viewed URL to it when it is not
     * null.
     */
    private HashSet<String> mScreenshotClickToShowUrlSet;

    private LinearLayout mIndicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadFromArguments(this.getArguments());
    }


    private void loadFromArguments(Bundle arguments) {
        Intent intent = BaseActivity.fragmentArgumentsToIntent(this
                .getArguments());

        mScreenshotClickToShowUrlSet = (HashSet<String>) MarketApplication
                .getInstance().getData(
                        "extra_screenshot_click_to_show_urls");
        mScreenshotUrlList = (List<String>) intent
                .getSerializableExtra("extra_screenshot_list");
        // Defaults are position 0 and a non-horizontal layout; mIsHorizontal is passed to
        // ScreenshotAdapter.
        mPosition = intent.getIntExtra("extra_position", 0);
        mIsHorizontal = intent.getBooleanExtra(
                "extra_is_horizontal", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_screenshot, null);
        setupViews(inflater, v);
        return v;
    }


    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        // The dots must exist before the selection listener runs, because it indexes them by
        // gallery position.
        setupIndicatorView(view);
        LowSpeedGallery gallery = (LowSpeedGallery) view
                .findViewById(R.id.screenshot_lowspeed_gallery);
        ScreenshotAdapter adapter = new ScreenshotAdapter(getActivity(),
                mScreenshotUrlList, mIsHorizontal);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {


                // There is one dot per URL, so position indexes a dot directly; with three
                // screenshots and position 1, dots 0 and 2 get the normal icon and dot 1 the
                // focused icon.
                int count = mIndicatorView.getChildCount();
                for (int i = 0; i < count; i++) {
                    ImageView image = (ImageView) mIndicatorView.getChildAt(i);
                    if (i == position) {
                        image.setImageResource(R.drawable.ic_screenshot_focused);
                    } else {
                        image.setImageResource(R.drawable.ic_screenshot_normal);
                    }
                    image.getDrawable().setCallback(null);
                }
                // Records every screenshot that becomes selected, including the start position,
                // whenever a shared set was found.
                if (mScreenshotClickToShowUrlSet != null) {
                    String screenshotUrl = (String) parent.getAdapter()
                            .getItem(position);
                    mScreenshotClickToShowUrlSet.add(screenshotUrl);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap on any screenshot acts like the back key, closing the viewer.
                getActivity().onBackPressed();
            }

        });
        // Applied last so the listeners are in place; the resulting selection highlights the
        // starting dot and records its URL.
        gallery.setSelection(mPosition);
    }

    /**
     * Requires mScreenshotUrlList to be non-null, since it is iterated here. The dots are added
     * without an image, and their icons are set only when onItemSelected runs.
     */
    private void setupIndicatorView(View view) {
        mIndicatorView = (LinearLayout) view.findViewById(R.id.screenshot_indicator);
        // One params object is shared by all dots, giving each equal left and right margins from
        // screenshot_indicator_padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) getResources().getDimension(
                R.dimen.screenshot_indicator_padding);
        params.rightMargin = (int) getResources().getDimension(
                R.dimen.screenshot_indicator_padding);

        // one indicator dot per screenshot
        for (String screenUrl : mScreenshotUrlList) {
            ImageView imageView = new ImageView(getActivity());
            mIndicatorView.addView(imageView, params);
        }
    }

   


}
