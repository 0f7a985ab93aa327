package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.model.Article;
import android.liqu.market.model.SearchHistory;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.ArticleDetailActivity;
import com.ralreria.android.ui.activity.SearchActivity;
import com.ralreria.android.ui.fragment.AppListFragment;
import com.ralreria.android.ui.fragment.ArticleListFragment;
import com.ralreria.android.ui.fragment.HomeSearchFragment;
import com.ralreria.android.ui.fragment.SearchHotFragment;
import com.ralreria.android.ui.fragment.SearchResultFragment;
import com.ralreria.android.ui.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Search: server results in two tabs, paging, details, history, empty view, hot words. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static SearchActivity search(String keyword) {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_search)).setText(keyword);
        a.findViewById(R.id.btn_search).performClick();
        Waits.until(() -> fragment(a, ArticleListFragment.class) != null, 2000);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(SearchActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** A keyword shows the server's matching apps and articles in the two tabs; a row opens its detail. */
    @Test
    public void keywordShowsAppsAndArticlesAndOpensDetail() {
        SearchActivity a = search("清理");
        AppListFragment appTab = fragment(a, AppListFragment.class);
        ArticleListFragment articleTab = fragment(a, ArticleListFragment.class);
        assertTrue(Waits.until(() -> appTab.getAdapter().getCount() == 2 && articleTab.getAdapter().getCount() == 1, 10000));
        assertEquals("极速清理", ((App) appTab.getAdapter().getItem(0)).mName);
        assertEquals("安全卫士", ((App) appTab.getAdapter().getItem(1)).mName);
        assertEquals("清理手机空间的五个办法", ((Article) articleTab.getAdapter().getItem(0)).mArticleTitle);
        assertTrue(Waits.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("应用", "文章", "极速清理")));

        shadowOf(appTab.getListView()).performItemClick(0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.cleaner", detail.getStringExtra("extra_package_name"));
        shadowOf(((PullToRefreshListView) articleTab.getView().findViewById(R.id.listView_article_list)).getRefreshableView()).performItemClick(0);
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("2001", read.getStringExtra("articleid"));
        assertTrue(read.getStringExtra("articleUrl").contains("article.php?id=2001&t="));
    }

    /**
     * Scrolling to the end of the app results loads the next pages through more_url until all 16 are there
     * (fails when the tabs' own empty op=app_search on creation is sent, whose empty more_url ends paging).
     */
    @Test
    public void appResultsPage() {
        SearchActivity a = search("example");
        ListView apps = fragment(a, AppListFragment.class).getListView();
        assertTrue(Waits.until(() -> apps.getAdapter().getCount() > 0, 10000));
        for (int i = 0; i < 5 && apps.getAdapter().getCount() < 17; i++) {
            apps.setSelection(apps.getAdapter().getCount() - 2);
            Waits.until(() -> false, 1500);
        }
        assertEquals(16, fragment(a, AppListFragment.class).getAdapter().getCount());
    }

    /** The keyword is in the history next time; tapping it searches again; clearing empties it; at most 10 kept. */
    @Test
    public void historyKeptAndCleared() {
        search("清理");
        SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchHotFragment hot = fragment(next, SearchHotFragment.class);
        assertTrue(Waits.until(() -> hot.getAdapter().getCount() == 1, 5000));
        assertEquals("清理", ((SearchHistory) hot.getAdapter().getItem(0)).mText);
        View clear = hot.getView().findViewById(R.id.clear_hack);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertTrue(Waits.until(() -> hot.getAdapter().getCount() == 0, 5000));
        assertEquals(View.GONE, clear.getVisibility());

        DatabaseHelper db = new DatabaseHelper(next);
        for (int i = 0; i < 12; i++) {
            SearchHistory h = new SearchHistory();
            h.mText = "k" + i;
            db.addToSearchHistory(h);
        }
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchHotFragment hot3 = fragment(third, SearchHotFragment.class);
        assertTrue(Waits.until(() -> hot3.getAdapter().getCount() > 0, 5000));
        assertEquals(10, hot3.getAdapter().getCount());
        assertEquals(DatabaseHelper.MAX_SEARCH_HISTORYS, db.getSearchHistoryList(0).size());
    }

    /** A keyword the server has nothing for shows the empty view. */
    @Test
    public void noMatchShowsEmptyView() {
        SearchActivity a = search("zzqqxx");
        SearchResultFragment result = fragment(a, SearchResultFragment.class);
        assertTrue(Waits.until(() -> result.getEmptyView() != null && result.getEmptyView().isShown(), 10000));
    }

    /**
     * Keywords in a row on one screen: the next keyword's apps clear the no-match keyword's empty and error views;
     * a keyword that finds only articles shows them without the empty view.
     */
    @Test
    public void laterResultClearsEarlierEmptyState() {
        SearchActivity a = search("卡牌");
        AppListFragment appTab = fragment(a, AppListFragment.class);
        ArticleListFragment articleTab = fragment(a, ArticleListFragment.class);
        SearchResultFragment result = fragment(a, SearchResultFragment.class);
        View error = appTab.getView().findViewById(R.id.fullscreen_error_root);
        assertTrue(Waits.until(() -> appTab.getAdapter().getCount() == 1, 10000));
        java.util.function.Consumer<String> again = keyword -> {
            ((EditText) a.findViewById(R.id.edit_search)).setText(keyword);
            a.findViewById(R.id.btn_search).performClick();
        };
        again.accept("zzqqxx");
        assertTrue(Waits.until(() -> result.getEmptyView() != null && result.getEmptyView().isShown()
                && error.getVisibility() == View.VISIBLE, 10000));
        again.accept("笔记");
        assertTrue(Waits.until(() -> appTab.getAdapter().getCount() == 1 && articleTab.getAdapter().getCount() == 1
                && error.getVisibility() != View.VISIBLE, 10000));
        assertEquals("随手笔记", ((App) appTab.getAdapter().getItem(0)).mName);
        assertFalse(result.getEmptyView().isShown());
        again.accept("横评");
        assertTrue(Waits.until(() -> articleTab.getAdapter().getCount() == 1 && error.getVisibility() == View.VISIBLE
                && "音乐播放器横评".equals(((Article) articleTab.getAdapter().getItem(0)).mArticleTitle), 10000));
        assertFalse(result.getEmptyView().isShown());
    }

    /** A blank query is not sent: a toast asks for a keyword, the results stay hidden and nothing enters history. */
    @Test
    public void blankQueryNotSent() {
        SearchActivity a = search("   ");
        assertEquals(a.getString(R.string.toast_search_input_keyword), ShadowToast.getTextOfLatestToast());
        SearchResultFragment result = fragment(a, SearchResultFragment.class);
        assertNull(result.getQuery());
        assertFalse(result.getView().isShown());
        Waits.until(() -> false, 1000);
        assertEquals(0, new DatabaseHelper(a).getSearchHistoryList(10).size());
    }

    /** Home hot words come from the server; tapping one opens SearchActivity, which searches it on its own. */
    @Test
    public void hotWordLaunchesSearch() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeSearchFragment()).commitNow();
        TextView first = host.findViewById(R.id.home_search_suggest1_text);
        assertTrue(Waits.until(() -> first.getText().length() > 0, 10000));
        assertEquals("迷宫解谜", first.getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.home_search_suggest_root).getVisibility());
        first.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        assertTrue(Waits.until(() -> fragment(a, AppListFragment.class) != null
                && fragment(a, AppListFragment.class).getAdapter().getCount() == 1, 10000));
        assertEquals("迷宫解谜", ((App) fragment(a, AppListFragment.class).getAdapter().getItem(0)).mName);
        assertEquals("迷宫解谜", ((EditText) a.findViewById(R.id.edit_search)).getText().toString());
    }
}
