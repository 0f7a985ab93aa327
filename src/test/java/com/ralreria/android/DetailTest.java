package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.liqu.market.model.App;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.AppDetailActivity2;
import com.ralreria.android.ui.activity.AppDetailActivity3;
import com.ralreria.android.ui.activity.CommentDetailActivity;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.ScreenshotActivity;
import com.ralreria.android.ui.fragment.CommentFragment;
import com.ralreria.android.ui.fragment.HistoryListFragment;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.FlatGallery;
import com.ralreria.android.ui.util.UIConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** App detail, app comments, share. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private static final String API = "https://api-server.example/request_v10.php?op=";

    /** Builds the activity the caller started and waits until its detail has arrived. */
    private static AppDetailActivity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, next).setup().get();
        assertTrue(Waits.until(() -> detail.findViewById(R.id.button_root).getVisibility() == View.VISIBLE
                && ((TextView) detail.findViewById(R.id.name_text)).getText().length() > 0, 15000));
        return detail;
    }

    /** Detail page of the app with this id, opened the way the id-based rows open it. */
    private static AppDetailActivity openById(long id) {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Helper.startAppDetailActivity(host, id, "");
        return open(host);
    }

    /** The view of the detail pager's page of this type, once the pager has made it. */
    private static View page(FragmentActivity detail, Class<? extends Fragment> type) {
        View[] out = new View[1];
        assertTrue(type.getSimpleName(), Waits.until(() -> {
            for (Fragment main : detail.getSupportFragmentManager().getFragments())
                for (Fragment f : main.getChildFragmentManager().getFragments())
                    if (type.isInstance(f) && f.getView() != null) out[0] = f.getView();
            return out[0] != null;
        }, 5000));
        return out[0];
    }

    private static boolean shows(Activity activity, String text) {
        return Waits.texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    /** True when a row of the list, rendered by its adapter, shows the text (rows past the screen included). */
    private static boolean lists(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (Waits.texts(list.getAdapter().getView(i, null, list)).contains(text)) return true;
        return false;
    }

    /** Writes text into the latest popup (add-comment or reply) and sends it. */
    private static void send(String text) {
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.edittext_app_comment)).setText(text);
        pop.findViewById(R.id.textView_send_comment).performClick();
    }

    /** A home ranking row opens the detail with the server's info, screenshots and related articles; a screenshot opens full screen; share reports unavailable. */
    @Test
    public void detailFromHomeRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rise = main.findViewById(R.id.rj_rise_list);
        assertTrue(Waits.until(() -> rise.getAdapter() != null && rise.getAdapter().getCount() > 0, 20000));
        App app = (App) rise.getAdapter().getItem(0);
        rise.performItemClick(rise.getAdapter().getView(0, null, rise), 0, 0);
        AppDetailActivity detail = open(main);

        JsonObject json = JsonParser.parseString(Waits.fetch(API + "app_info&package=" + app.mPackageName)).getAsJsonObject();
        assertEquals(json.get("name").getAsString(), ((TextView) detail.findViewById(R.id.name_text)).getText().toString());
        assertEquals(json.get("versionName").getAsString(), ((TextView) detail.findViewById(R.id.version_text)).getText().toString());
        assertEquals(json.get("sizeText").getAsString(), ((TextView) detail.findViewById(R.id.size_text)).getText().toString());
        String tag = json.getAsJsonArray("tags").get(0).getAsJsonObject().get("tag_name").getAsString();
        assertEquals(tag, ((TextView) detail.findViewById(R.id.cert1_text)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.desc_txt)).getText().toString()
                .startsWith(json.get("intro").getAsString().replaceAll("<[^>]*>", "").trim().substring(0, 8)));

        assertTrue(shows(detail, json.getAsJsonArray("relate_articles").get(0).getAsJsonObject().get("article_title").getAsString()));

        FlatGallery gallery = detail.findViewById(R.id.gallery);
        assertEquals(json.getAsJsonArray("arr_photo").size(), gallery.getAdapter().getCount());
        View shot = ((ViewGroup) gallery.getChildAt(0)).getChildAt(1);
        Intent[] next = new Intent[1];
        for (int i = 0; i < 2 && next[0] == null; i++) {
            shot.performClick();
            next[0] = shadowOf(detail).getNextStartedActivity();
        }
        assertEquals(ScreenshotActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(json.getAsJsonArray("arr_photo").get(1).getAsString(), ((java.util.List<?>) next[0].getSerializableExtra("extra_screenshot_list")).get(1));
        Activity screenshots = Robolectric.buildActivity(ScreenshotActivity.class, next[0]).setup().get();
        AdapterView<?> full = screenshots.findViewById(R.id.screenshot_lowspeed_gallery);
        assertEquals(3, full.getAdapter().getCount());
        assertEquals(1, full.getSelectedItemPosition());

        detail.findViewById(R.id.title_share_button).performClick();
        assertEquals("分享不可用", ShadowToast.getTextOfLatestToast());
    }

    /** An id the server lacks: the 1010 reply shows "app not exists" and closes the page. */
    @Test
    public void unknownIdClosesPage() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Helper.startAppDetailActivity(host, 999999L, "none");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Waits.until(detail::isFinishing, 15000));
        assertEquals(detail.getString(R.string.toast_app_not_exists), ShadowToast.getTextOfLatestToast());
    }

    /** A link hands its id on to a new detail screen and closes; a link without an id only closes. */
    @Test
    public void linkOpensOneDetail() {
        for (Class<? extends Activity> type : java.util.Arrays.asList(AppDetailActivity.class, AppDetailActivity2.class, AppDetailActivity3.class)) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=1006&name=x"));
            Activity linked = Robolectric.buildActivity(type, link.setClass(RuntimeEnvironment.getApplication(), type)).create().get();
            assertTrue(type.getSimpleName(), linked.isFinishing());
            assertEquals(1006L, shadowOf(linked).getNextStartedActivity().getLongExtra("extra_id", 0));
            Intent bare = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), type);
            Activity closed = Robolectric.buildActivity(type, bare).create().get();
            assertTrue(type.getSimpleName(), closed.isFinishing());
            assertNull(shadowOf(closed).getNextStartedActivity());
        }
    }

    /** The comments tab lists the server's comments; a comment posted from its bottom bar is listed after reload
     * (the app installed: while its button reads 下载 that tab keeps the download bar). */
    @Test
    public void commentsListAndPost() {
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.example.cleaner";
        pi.versionCode = 32;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        AppDetailActivity detail = openById(1001);
        ListView list = page(detail, CommentFragment.class).findViewById(R.id.relate_list);
        assertTrue(Waits.until(() -> lists(list, "广告有点多。"), 10000));

        String text = "test comment " + System.nanoTime();
        detail.findViewById(R.id.detail_tab3).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_comment).getVisibility());
        detail.findViewById(R.id.button_add_comment).performClick();
        send(text);
        assertTrue(Waits.until(() -> detail.getString(R.string.comment_toast_send_success).equals(ShadowToast.getTextOfLatestToast()), 10000));

        AppDetailActivity again = openById(1001);
        ListView list2 = page(again, CommentFragment.class).findViewById(R.id.relate_list);
        assertTrue(Waits.until(() -> lists(list2, text), 10000));
    }

    /** A comment row opens its detail with replies; a reply is shown after it is sent; an up-vote raises the count. */
    @Test
    public void commentDetailReplyAndUpVote() {
        AppDetailActivity detail = openById(1009);
        ListView list = page(detail, CommentFragment.class).findViewById(R.id.relate_list);
        assertTrue(Waits.until(() -> list.getChildCount() > 0, 10000));
        list.getChildAt(0).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class, next).setup().get();
        assertTrue(Waits.until(() -> shows(comment, "关卡设计很用心。") && lists(comment.getListView(), "先消底部。"), 10000));

        String reply = "test reply " + System.nanoTime();
        comment.findViewById(R.id.button_add_comment_reply).performClick();
        send(reply);
        assertTrue(Waits.until(() -> lists(comment.getListView(), reply), 10000));

        CheckBox up = comment.findViewById(R.id.checkbox_up);
        int count = Integer.parseInt(up.getText().toString());
        up.performClick();
        assertTrue(Waits.until(() -> String.valueOf(count + 1).equals(up.getText().toString()), 10000));
    }

    /** The history tab starts the download of an old version under its own package_version key. */
    @Test
    public void historyVersionDownload() {
        AppDetailActivity detail = openById(1001);
        ListView list = page(detail, HistoryListFragment.class).findViewById(R.id.relate_list);
        assertTrue(Waits.until(() -> list.getChildCount() > 0, 10000));
        App old = (App) list.getAdapter().getItem(0);
        Button button = list.getChildAt(0).findViewById(R.id.download_button);
        button.performClick();
        PackageInfos info = PackageInfos.getPackageInfo(detail.getContentResolver(), "com.example.cleaner_" + old.mVersionCode);
        assertNotNull(info);
        assertNotNull(info.getDownloadUri());
        assertTrue(Waits.until(() -> Integer.valueOf(UIConstants.CMD_DOWNLOAD_PAUSE).equals(button.getTag()), 5000));
    }

    /** The other versions of the page (not reached from the app) start and show the app. */
    @Test
    public void otherVersionsStart() {
        for (Class<? extends Activity> type : java.util.Arrays.asList(AppDetailActivity2.class, AppDetailActivity3.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("extra_id", 1006L);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertTrue(type.getSimpleName(), Waits.until(() -> shows(activity, "随手笔记"), 15000));
        }
    }
}
