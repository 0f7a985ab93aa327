package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.liqu.market.model.App;
import android.liqu.market.model.AppTag;
import android.liqucn.market.model.ChannelItem;
import android.liqucn.market.view.FlowLayout;
import android.liqucn.util.PreferenceManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ralreria.android.database.SQLHelper;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.ui.activity.AppListActivity;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.activity.CategoryActivity;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.OtherCategoryActivity;
import com.ralreria.android.ui.activity.SubCategoryActivity;
import com.ralreria.android.ui.fragment.AppRecommFragment;
import com.ralreria.android.ui.fragment.NecessaryFragment;
import com.ralreria.android.ui.fragment.RankFragment;
import com.ralreria.android.ui.fragment.RecommendFragment;
import com.ralreria.android.ui.view.item.SlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.function.Supplier;

/** Channel tabs, essentials, categories, tag lists, orphan lists; the other main tabs. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private static MainActivity main() {
        PreferenceManager.putBoolean(RuntimeEnvironment.getApplication(), "agreement_agree", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static boolean shows(Activity a, String text, long ms) {
        return Waits.until(() -> Waits.texts(a.getWindow().getDecorView()).contains(text), ms);
    }

    /** The app list that is on screen (tab pages hide the others), once it has rows. */
    private static ListView shownList(Activity a, int id) {
        ListView[] found = new ListView[1];
        Waits.until(() -> (found[0] = first(a.getWindow().getDecorView(), ListView.class, id)) != null
                && found[0].getAdapter() != null && found[0].getAdapter().getCount() > 1, 20000);
        return found[0];
    }

    /** The first shown view of the class (with the id, unless 0) in tree order. */
    private static <V extends View> V first(View v, Class<V> cls, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (cls.isInstance(v) && (id == 0 || v.getId() == id)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = first(((ViewGroup) v).getChildAt(i), cls, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickItem(AdapterView<?> view, int position) {
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
    }

    /** Home channel 0 opens the essentials list; scrolling to its end loads the server's second page. */
    @Test
    public void essentialsPages() {
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(0).performClick();
        AppListActivity list = next(main, AppListActivity.class);
        ListView lv = shownList(list, R.id.list);
        int first = lv.getAdapter().getCount();
        lv.setSelection(first - 2);
        assertTrue(Waits.until(() -> lv.getAdapter().getCount() > first, 20000));
        assertTrue(shows(list, "口袋词典", 5000));
    }

    /** Home channel 1 lists the categories; a sub-tag opens that tag's tab, "全部" the whole category; 游戏 the game ones. */
    @Test
    public void categoryAndSubTag() {
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
        AppListActivity cats = next(main, AppListActivity.class);
        ListView lv = shownList(cats, R.id.listview);
        assertTrue(shows(cats, "系统工具", 5000));
        lv.getChildAt(0).findViewById(R.id.subl2).performClick(); // 系统工具 / 安全
        SubCategoryActivity sub = next(cats, SubCategoryActivity.class);
        assertTrue(shows(sub, "安全卫士", 20000));
        assertEquals(1, shownList(sub, R.id.list).getAdapter().getCount() - 1);
        ((SlidingTabStrip) sub.findViewById(R.id.viewpager_subcategory_tab)).getRadioGroup().getChildAt(0).performClick(); // 全部
        assertTrue(shows(sub, "极速清理", 20000));
        assertEquals(3, shownList(sub, R.id.list).getAdapter().getCount() - 1);
        // the second page of the category screen lists the game categories
        ViewGroup tabs = (ViewGroup) ((ViewGroup) cats.findViewById(R.id.viewpager_category_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick(); // 游戏
        assertEquals(1, ((ViewPager) cats.findViewById(R.id.category_view_pager)).getCurrentItem());
        assertTrue(shows(cats, "休闲益智", 20000));
    }

    /** A closed list is let go: the download count no longer reaches it, nor its rows' download progress. */
    @Test
    public void closedListLetGo() {
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(0).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        ActivityController<AppListActivity> closed = Robolectric.buildActivity(AppListActivity.class, toList).setup();
        View closedBar = closed.get().findViewById(R.id.progress_bar);
        assertEquals(View.INVISIBLE, closedBar.getVisibility());
        closed.pause().stop().destroy();
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class, toList).setup();
        ListView lv = shownList(list.get(), R.id.list);
        lv.getChildAt(0).findViewById(R.id.download_button).performClick();
        View bar = list.get().findViewById(R.id.progress_bar);
        assertTrue(Waits.until(() -> bar.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.INVISIBLE, closedBar.getVisibility());
        Uri download = PackageInfos.getPackageInfo(list.get().getContentResolver(),
                ((App) lv.getAdapter().getItem(0)).mPackageName).getDownloadUri();
        ShadowContentResolver resolver = shadowOf(list.get().getContentResolver());
        Supplier<Boolean> rowWatches = () -> resolver.getContentObservers(download).stream()
                .anyMatch(o -> o.getClass().getSimpleName().equals("DownloadProgressObserver"));
        assertTrue(Waits.until(rowWatches::get, 5000));
        list.pause().stop().destroy();
        assertFalse(rowWatches.get());
    }

    /** A tag on an app row opens the tag's list, whose first page offers more tags that open their lists too. */
    @Test
    public void tagListFromRow() {
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(0).performClick();
        AppListActivity list = next(main, AppListActivity.class);
        ListView lv = shownList(list, R.id.list);
        assertTrue(shows(list, "畅聊", 5000));
        View row = lv.getChildAt(0); // 畅聊: tags 聊天, 社区
        row.findViewById(R.id.tag2_text).performClick();
        AppListActivity tag = next(list, AppListActivity.class);
        assertTrue(shows(tag, "社区", 20000));
        ListView tagList = shownList(tag, R.id.list);
        assertEquals("畅聊", ((App) tagList.getAdapter().getItem(0)).mName);
        // the first page brings the category's other tags; one of them opens its own list
        FlowLayout flow = first(tag.getWindow().getDecorView(), FlowLayout.class, 0);
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (((TextView) flow.getChildAt(i)).getText().toString().equals("聊天")) {
                flow.getChildAt(i).performClick();
            }
        }
        Intent chat = shadowOf(tag).getNextStartedActivity();
        assertEquals("聊天", chat.getStringExtra("extra_title"));
        assertTrue(chat.getStringExtra("extra_url").endsWith("op=tag_list&tag_id=131"));
    }

    /** "More" on the home bar: add a channel from the other channels; the home bar shows it after returning. */
    @Test
    public void addChannel() {
        PreferenceManager prefs = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putSharedBoolean("reset_homepage_tag", true);
        prefs.removeShare("client_get_tag_time");
        MainActivity main = main();
        // the start syncs the guessed tags onto the bar (after 必备, 分类) and all tags into the other channels
        ViewGroup bar = main.findViewById(R.id.mRadioGroup_content);
        assertTrue(Waits.until(() -> bar.getChildCount() == 8, 20000));
        assertEquals("清理", ((TextView) bar.getChildAt(2)).getText().toString());
        assertTrue(Waits.until(() -> SQLHelper.getInstance(main).getOtherChannelRJ().size() == 9, 20000));
        main.findViewById(R.id.button_more_columns).performClick();
        Intent toCat = shadowOf(main).getNextStartedActivityForResult().intent;
        CategoryActivity cat = Robolectric.buildActivity(CategoryActivity.class, toCat).setup().get();
        GridView user = cat.findViewById(R.id.userGridView);
        assertTrue(Waits.until(() -> user.getChildCount() == user.getAdapter().getCount(), 5000));
        // the 添加栏目 cell dragged onto a channel moves nothing
        List<String> order = Waits.texts(user);
        int add = user.getAdapter().getCount() - 1;
        user.getOnItemLongClickListener().onItemLongClick(user, user.getChildAt(add), add, add);
        View target = user.getChildAt(3);
        user.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, target.getLeft() + target.getWidth() / 2f,
                target.getTop() + target.getHeight() / 2f, 0));
        assertEquals(order, Waits.texts(user));
        clickItem(user, user.getAdapter().getCount() - 1); // 添加栏目
        Intent toOther = shadowOf(cat).getNextStartedActivityForResult().intent;
        OtherCategoryActivity other = Robolectric.buildActivity(OtherCategoryActivity.class, toOther).setup().get();
        GridView grid = other.findViewById(R.id.otherGridView);
        List<String> onBar = Waits.texts(bar);
        int p = 0;
        while (onBar.contains(((ChannelItem) grid.getAdapter().getItem(p)).getName())) {
            p++;
        }
        int pick = p;
        String name = ((ChannelItem) grid.getAdapter().getItem(pick)).getName();
        assertTrue(Waits.until(() -> grid.getChildCount() > pick, 5000));
        clickItem(grid, pick);
        assertTrue(other.isFinishing());
        shadowOf(cat).receiveResult(toOther, Activity.RESULT_OK, shadowOf(other).getResultIntent());
        cat.findViewById(R.id.textView_category_finish).performClick();
        assertTrue(cat.isFinishing());
        shadowOf(main).receiveResult(toCat, shadowOf(cat).getResultCode(), shadowOf(cat).getResultIntent());
        assertEquals(name, ((TextView) bar.getChildAt(8)).getText().toString());
    }

    /** The games and apps tabs show the server's categories as chips above their app lists; the "my" tab opens. */
    @Test
    public void otherMainTabs() {
        MainActivity main = main();
        main.findViewById(R.id.home_tab_game).performClick();
        assertTrue(shows(main, "休闲益智", 20000));
        assertTrue(shows(main, "宝石消消乐", 20000));
        main.findViewById(R.id.home_tab_findapp).performClick();
        assertTrue(shows(main, "系统工具", 20000));
        assertTrue(shows(main, "畅聊", 20000));
        main.findViewById(R.id.home_tab_my).performClick();
        assertTrue(shows(main, "未登录", 5000));
    }

    /** A list the server answers with an error_code shows the error view instead of the list. */
    @Test
    public void listServerError() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppTag tag = new AppTag();
        tag.mId = 999;
        tag.mName = "none";
        AppListActivity.launchForTag(from, tag);
        AppListActivity list = next(from, AppListActivity.class);
        View error = list.findViewById(R.id.fullscreen_error_root);
        assertTrue(Waits.until(error::isShown, 20000));
        assertFalse(list.findViewById(R.id.list).isShown());
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Orphan rankings: four tabs of bangdan_list; a period tab reloads every list. */
    @Test
    public void rankFragment() {
        FragmentActivity host = host(new RankFragment());
        assertTrue(shows(host, "畅聊", 20000)); // software downloads
        ListView lv = shownList(host, R.id.list);
        host.findViewById(R.id.txt_week).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(Waits.until(() -> lv.getAdapter().getCount() > 1, 20000));
        ((ViewPager) host.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(shows(host, "宝石消消乐", 20000)); // games downloads
    }

    /** Orphan recommendations: app_recommend pages through its own more_url. */
    @Test
    public void recommendFragment() {
        FragmentActivity host = host(new RecommendFragment());
        ListView lv = shownList(host, R.id.list);
        int first = lv.getAdapter().getCount();
        lv.setSelection(first - 2);
        assertTrue(Waits.until(() -> lv.getAdapter().getCount() > first, 20000));
    }

    /** Orphan recommendation grid: the apps of its extra_url. */
    @Test
    public void appRecommFragment() {
        AppRecommFragment fragment = new AppRecommFragment();
        Intent args = new Intent().putExtra("extra_url", "https://appserver-android.market.example/request_v10.php?op=bibei");
        fragment.setArguments(BaseActivity.intentToFragmentArguments(args));
        FragmentActivity host = host(fragment);
        GridView grid = host.findViewById(R.id.grid_necessary);
        assertTrue(Waits.until(() -> grid.getAdapter().getCount() == 5, 20000));
        assertTrue(shows(host, "畅聊", 5000));
    }

    /** Orphan essentials grid: the server leaves out the apps already installed. */
    @Test
    public void necessaryFragmentSkipsInstalled() {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.sourceDir = "/data/app/chat.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
        FragmentActivity host = host(new NecessaryFragment());
        GridView grid = host.findViewById(R.id.grid_necessary);
        assertTrue(Waits.until(() -> grid.getAdapter().getCount() == 5, 20000));
        for (int i = 0; i < 5; i++) {
            assertFalse("com.example.chat".equals(((App) grid.getAdapter().getItem(i)).mPackageName));
        }
    }
}
