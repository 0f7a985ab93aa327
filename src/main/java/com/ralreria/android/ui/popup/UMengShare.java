/*
 * Wraps a share action bound to one activity. The setters collect text and media on it, and then
 * showShare opens a picker of fixed targets or shareClick sends straight to one platform.
 * generateScreenshot writes the activity's root view to a private PNG that can be passed to
 * setShareImage(File). Login runs in two steps: mLogin authorizes on a platform, and only when a
 * uid comes back does getUserInfo fetch the profile and hand it to the UmLogin callback.
 */
package com.ralreria.android.ui.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class UMengShare {
    private String mTitle, mUrl;
    private Activity mActivity;
    /**
     * Shared by all share methods; text and media set earlier stay on it for later calls.
     */
    private ShareAction mController;

    /**
     * Attaches the web media up front, so only text or an image need to be added before sharing.
     */
    public UMengShare(Activity activity, UMWeb media) {
        this.mActivity = activity;
        mController = new ShareAction(mActivity);
        mController.withMedia(media);
    }

    public UMengShare(Activity activity) {
        this.mActivity = activity;
        mController = new ShareAction(mActivity);
    }

    /**
     * 设置分享内容
     */
    public void setShareText(String title) {
        mController.withText(title);
    }



    public void setShareImage(File f) {
        // Uses the application context so the image object does not depend on the activity's
        // lifetime.
        mController.withMedia(new UMImage(mActivity.getApplicationContext(), f));
    }

    public void setShareImage(String imgUrl) {
        UMImage image = new UMImage(mActivity.getApplicationContext(), imgUrl);
        mController.withMedia(image);
    }

    public void setShareImage(Activity activity, int resId) {
        UMImage image = new UMImage(activity.getApplicationContext(), resId);
        mController.withMedia(image);
    }

    public void showShare() {
        // Limits the share panel to ten targets, listed in the order given here.
        mController.setDisplayList(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT,
                SHARE_MEDIA.DINGTALK,
                SHARE_MEDIA.EMAIL,
                SHARE_MEDIA.SMS
        ).open();
    }

    public File generateScreenshot(View view) {
        try {
            // Same file name in the app's private files directory on every call, so each
            // screenshot overwrites the previous one.
            File f = mActivity.getFileStreamPath("screenshot_tmp.png");
            View rootView =view.getRootView();
            // Takes the root view so the whole window is captured, not just the passed view.
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            Bitmap b = rootView.getDrawingCache();
            // When no drawing cache is available nothing is written, but the file is still
            // returned; null is returned only if an exception escapes the outer block.
            if (b != null) {
                try (FileOutputStream fos = new FileOutputStream(f)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the target platform on the shared action; only a successful result gives the user
     * feedback, and error, cancel and start are silent.
     */
    public void shareClick(SHARE_MEDIA plat) {
        mController.setPlatform(plat).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }
        }).share();
    }



    public void mLogin(SHARE_MEDIA mediaType, final UmLogin uMengLogin) {
        UMShareAPI.get(mActivity).doOauthVerify(mActivity, mediaType, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Toast.makeText(mActivity, "授权成功", Toast.LENGTH_SHORT).show();
                String uid = data.get("uid");
                // A missing or empty uid counts as failure and skips the profile request.
                if (!TextUtils.isEmpty(uid))
                    getUserInfo(platform, uMengLogin);
                else
                    Toast.makeText(mActivity, "授权失败...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(mActivity, "取消了", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(mActivity.getApplicationContext(), "登录进行中，请稍候", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(mActivity, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Second login step; the raw profile map from the platform is passed on unchanged.
     */
    private void getUserInfo(SHARE_MEDIA mediaType, final UmLogin uMengLogin) {
        UMShareAPI.get(mActivity).getPlatformInfo(mActivity, mediaType, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA plat, int i, Map<String, String> map) {
                uMengLogin.onCompletLogin(plat, map);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(mActivity, "Authorize fail", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(mActivity, "Authorize cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }
        });
    }

    /**
     * Called only when both authorization and the profile fetch succeed.
     */
    public interface UmLogin {
        void onCompletLogin(SHARE_MEDIA plat, Map<String, String> map);
    }
}
