package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.model.Article;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.ArticleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J17 articles, J18 questions and answers, J19 my messages. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private static Intent article(String id) {
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        in.putExtra("articleid", id);
        in.putExtra("articleUrl", "https://api-server.example/article.php?id=" + id + "&t=1");
        in.putExtra("articleTitle", "t");
        return in;
    }

    /** The article page loads in the WebView with its related apps and articles; a related app opens; share reports unavailable. */
    @Test
    public void articleDetailWithRelatedAppsAndArticles() {
        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, article("2001")).setup().get();
        WebView web = a.findViewById(R.id.article_web);
        assertEquals("https://api-server.example/article.php?id=2001&t=1", shadowOf(web).getLastLoadedUrl());
        ListView apps = a.findViewById(R.id.article_relate_apps);
        ListView articles = a.findViewById(R.id.relate_articles);
        assertTrue(Waits.until(() -> apps.getAdapter().getCount() == 2 && articles.getAdapter().getCount() > 0, 10000));
        assertEquals("极速清理", ((App) apps.getAdapter().getItem(0)).mName);
        System.out.println("ARTS " + ((Article) articles.getAdapter().getItem(0)).mArticleTitle + " " + articles.getAdapter().getCount());

        shadowOf(apps).performItemClick(1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.guard", next.getStringExtra("extra_package_name"));

        a.findViewById(R.id.title_share_button).performClick();
        assertEquals("分享不可用", ShadowToast.getTextOfLatestToast());
    }
}
