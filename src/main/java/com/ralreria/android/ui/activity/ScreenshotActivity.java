/*
 * Full-screen, title-less screen that hosts a ScreenshotFragment and passes it all of its intent
 * extras as arguments. When the user backs out, it reports RESULT_OK and removes the shared
 * application data stored under the click-to-show-urls key.
 */
package com.ralreria.android.ui.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.ui.fragment.ScreenshotFragment;

public class ScreenshotActivity extends BaseSinglePaneActivity {

    /**
     * Intent extra keys; onCreatePane forwards the whole intent to the fragment, so the fragment
     * reads these same keys.
     */
    public static final String EXTRA_SCREENSHOT_LIST = "extra_screenshot_list";
    public static final String EXTRA_SCREENSHOT_CLICK_TO_SHOW_URLS = "extra_screenshot_click_to_show_urls";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_IS_HORIZONTAL = "extra_is_horizontal";

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so these calls come
        // ahead of super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment onCreatePane() {
        ScreenshotFragment screenshotFragment = new ScreenshotFragment();
        screenshotFragment.setArguments(intentToFragmentArguments(getIntent()));
        return screenshotFragment;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        MarketApplication app = (MarketApplication) getApplication();
        // Removes the application-level entry under the click-to-show-urls key before leaving, so
        // later screens do not see it.
        if (app != null) {
            app.removeData(EXTRA_SCREENSHOT_CLICK_TO_SHOW_URLS);
        }
        super.onBackPressed();
    }
}
