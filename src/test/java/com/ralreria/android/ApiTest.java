package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.liqu.market.model.App;
import android.liqu.market.model.AppDetail;
import android.liqu.market.model.AppListWrapper;
import android.liqu.market.model.CategoryList;
import android.liqu.market.model.Comment;
import android.liqu.market.model.HomePageWrapper;
import android.liqu.market.model.IgnoreUpdate;
import android.liqu.market.model.SearchHistory;
import android.liqucn.market.model.ArticleDetail;

import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheFiles;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.ResType;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Data core: ApiRequest -> CacheManager -> replacement server -> ApiResponse, cache.db, the app databases. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /** One reply (text or error) of a CacheManager request, waited for on the main looper. */
    static class Reply implements OnCacheListener {
        String text;
        CacheException error;

        static Reply of(RequestInfo request) {
            Reply r = new Reply();
            CacheManager.getInstance(RuntimeEnvironment.getApplication()).register(1, request, r);
            assertTrue(Waits.until(() -> r.text != null || r.error != null, 20000));
            return r;
        }

        public void onCacheSuccess(int id, RequestInfo info, Object result) {
            text = (String) result;
        }

        public void onCacheFailed(int id, RequestInfo info, CacheException e) {
            error = e;
        }
    }

    /** A home-page reply with empty-string list entries still parses, through the retry without them. */
    @Test
    public void homePageWithEmptyEntriesParses() {
        HomePageWrapper home = ApiResponse.getHomePage("{\"rj_rise\":[{\"name\":\"A\",\"id\":7},\"\"],\"yx_rise\":[]}");
        assertNotNull(home);
        assertEquals(1, home.mRjRise.size());
        assertEquals("A", home.mRjRise.get(0).mName);
        assertEquals(0, home.mYxRise.size());
    }

    /** The soft list comes in pages of five: more_url leads to the next page, with other apps. */
    @Test
    public void appListPagesThroughMoreUrl() {
        AppListWrapper first = ApiResponse.getAppList(Reply.of(ApiRequest.getAppListRequest(MarketConstants.URL_SOFT_LIST, null)).text);
        assertEquals(5, first.mAppList.size());
        assertTrue(first.mMoreUrl.contains("page=2"));
        AppListWrapper second = ApiResponse.getAppList(Reply.of(ApiRequest.getAppListRequest(MarketConstants.URL_SOFT_LIST, first.mMoreUrl)).text);
        assertFalse(second.mAppList.isEmpty());
        List<String> names = new ArrayList<>();
        for (AppListWrapper w : Arrays.asList(first, second)) w.mAppList.forEach(a -> names.add(a.mPackageName));
        assertEquals(names.size(), names.stream().distinct().count());
        assertNotNull(first.mAppList.get(0).mSizeText);
    }

    /** A keyword search finds the app; an unknown package reaches onCacheFailed with error_code 1010. */
    @Test
    public void searchAndAppInfoMiss() {
        AppListWrapper found = ApiResponse.getAppList(Reply.of(ApiRequest.getSearchRequest("词典", null, "apps", "")).text);
        assertTrue(found.mAppList.stream().anyMatch(a -> a.mPackageName.equals("com.example.dict")));

        AppDetail detail = ApiResponse.getAppDetail(Reply.of(ApiRequest.getAppDetailRequest(RuntimeEnvironment.getApplication(), "com.example.dict")).text);
        assertEquals("口袋词典", detail.mName);
        Reply miss = Reply.of(ApiRequest.getAppDetailRequest(RuntimeEnvironment.getApplication(), "com.example.none"));
        assertNull(miss.text);
        assertEquals(1010, miss.error.getErrorCode());
    }

    /** The category reply is kept in cache.db; the second request is answered from that row's file. */
    @Test
    public void categoryServedFromCacheSecondTime() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        CategoryList fresh = ApiResponse.getCategoryEntyList(Reply.of(ApiRequest.getCategoryRequest()).text);
        assertTrue(fresh.mRj.size() > 0);
        String path;
        try (Cursor c = cr.query(CacheFiles.CONTENT_URI, null, CacheFiles.URL + "=?", new String[] {ApiRequest.getCategoryRequest().mUri}, null)) {
            assertTrue(c.moveToFirst());
            path = c.getString(c.getColumnIndexOrThrow(CacheFiles.FILE_PATH));
        }
        try (FileWriter w = new FileWriter(new File(path))) {
            w.write("{\"rj\":[{\"name\":\"cached\"}],\"dj\":[]}");
        }
        CategoryList cached = ApiResponse.getCategoryEntyList(Reply.of(ApiRequest.getCategoryRequest()).text);
        assertEquals(1, cached.mRj.size());
        assertEquals("cached", cached.mRj.get(0).mName);
    }

    /** A server error status is a failed request, not a reply to keep. */
    @Test
    public void errorStatusFails() {
        Reply r = Reply.of(new RequestInfo(ResType.raw, "https://appserver.example/no/such/file.bin"));
        assertNull(r.text);
        assertNotNull(r.error);
    }

    /** An article without related apps still parses; models compare unequal to null or another type. */
    @Test
    public void articleWithoutAppsAndForeignEquals() {
        ArticleDetail article = ApiResponse.getArticleDetail("{\"article_info\":{},\"articles\":[]}");
        assertNotNull(article);
        assertNull(article.mRelateApps);
        App app = new App();
        assertFalse(app.equals(null));
        assertFalse(app.equals(new Comment()));
        assertFalse(new Comment().equals(app));
    }

    /** Ignore-update rows round-trip: one row per package, the newer ignore replaces it, removal drops it. */
    @Test
    public void ignoreUpdateRoundTrip() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.addToIgnoreUpdate(new IgnoreUpdate("com.example.dict", 3)));
        assertTrue(db.addToIgnoreUpdate(new IgnoreUpdate("com.example.dict", 5)));
        assertTrue(db.addToIgnoreUpdate(new IgnoreUpdate("com.example.chat", 2)));
        Map<String, IgnoreUpdate> one = db.getIgnoreUpdateMap("com.example.dict");
        assertEquals(1, one.size());
        assertEquals(5, one.get("com.example.dict").mVersionCode);
        assertEquals(2, db.getIgnoreUpdateMap().size());
        assertTrue(db.removeFromIgnoreUpdate("com.example.dict"));
        assertEquals(Arrays.asList("com.example.chat"), new ArrayList<>(db.getIgnoreUpdateMap().keySet()));
    }

    /** Search history keeps at most ten entries, a repeated search adds no row. */
    @Test
    public void searchHistoryKeepsTen() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 12; i++) {
            SearchHistory sh = new SearchHistory();
            sh.mText = "kw" + i;
            assertTrue(db.addToSearchHistory(sh));
        }
        SearchHistory again = new SearchHistory();
        again.mText = "kw11";
        db.addToSearchHistory(again);
        List<SearchHistory> list = db.getSearchHistoryList(0);
        assertEquals(DatabaseHelper.MAX_SEARCH_HISTORYS, list.size());
        assertTrue(list.stream().anyMatch(h -> h.mText.equals("kw11")));
    }

    /** A failed update download restarted or resumed stays an update download. */
    @Test
    public void failedUpdateRestartsAsUpdate() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        PackageInfos info = PackageInfos.createNew(cr, "com.example.dict", "口袋词典");
        info.setState(PackageState.UPDATE_DOWNLOAD_FAILED);
        info.restartDownload(RuntimeEnvironment.getApplication(), 1);
        assertEquals(PackageState.UPDATE_DOWNLOADING, PackageInfos.getPackageInfo(cr, "com.example.dict").getState());
        info.setState(PackageState.UPDATE_DOWNLOAD_FAILED);
        info.resumeDownload(RuntimeEnvironment.getApplication(), 1);
        assertEquals(PackageState.UPDATE_DOWNLOADING, PackageInfos.getPackageInfo(cr, "com.example.dict").getState());
    }

    /** deletePackageInfo removes the package row its callers then expect gone. */
    @Test
    public void deletePackageInfoRemovesRow() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        PackageInfos info = PackageInfos.createNew(cr, "com.example.dict", "口袋词典");
        assertNotNull(PackageInfos.getPackageInfo(cr, "com.example.dict"));
        info.deletePackageInfo(cr, false);
        assertNull(PackageInfos.getPackageInfo(cr, "com.example.dict"));
    }
}
