package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.liqu.market.model.App;
import android.liqu.market.model.Article;
import android.liqucn.market.model.Answer;
import android.liqucn.market.model.Ask;
import android.liqucn.market.model.AskMessage;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.codec.MD5;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.ralreria.android.ui.activity.AddQuestionActivity;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.ArticleDetailActivity;
import com.ralreria.android.ui.activity.AskDetailActivity;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.MyMessageActivity;
import com.ralreria.android.ui.activity.PublishActivity;
import com.ralreria.android.ui.fragment.DynamicFragment;
import com.ralreria.android.ui.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Articles, questions and answers, my messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.NumericHostsOnly.class)
public class ArticleTest {

    /**
     * From an app's related articles to the article page: WebView, related apps (one opens) and related
     * articles (one reloads the page); share reports unavailable.
     */
    @Test
    public void articleFromAppRelatedArticles() {
        AppDetailActivity app = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("extra_package_name", "com.example.cleaner")).setup().get();
        assertTrue(Waits.until(() -> app.findViewById(R.id.relate_list) != null
                && ((ListView) app.findViewById(R.id.relate_list)).getAdapter().getCount() > 0, 10000));
        ListView related = app.findViewById(R.id.relate_list);
        related.getAdapter().getView(0, null, related).findViewById(R.id.title).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("2001", open.getStringExtra("articleid"));

        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
        WebView web = a.findViewById(R.id.article_web);
        assertEquals(open.getStringExtra("articleUrl"), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("article.php?id=2001&t="));
        ListView apps = a.findViewById(R.id.article_relate_apps);
        ListView articles = a.findViewById(R.id.relate_articles);
        assertTrue(Waits.until(() -> apps.getAdapter().getCount() == 2 && articles.getAdapter().getCount() > 0, 10000));
        assertEquals("极速清理", ((App) apps.getAdapter().getItem(0)).mName);
        Article next = (Article) articles.getAdapter().getItem(0);
        assertEquals("本周热门游戏推荐", next.mArticleTitle);

        shadowOf(apps).performItemClick(1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.guard", detail.getStringExtra("extra_package_name"));
        a.findViewById(R.id.title_share_button).performClick();
        assertEquals("分享不可用", ShadowToast.getTextOfLatestToast());

        shadowOf((ListView) a.findViewById(R.id.relate_articles)).performItemClick(0);
        assertTrue(shadowOf((WebView) a.findViewById(R.id.article_web)).getLastLoadedUrl().contains("article.php?id=2002&t="));
        ListView apps2 = a.findViewById(R.id.article_relate_apps);
        assertTrue(Waits.until(() -> apps2.getAdapter().getCount() == 3, 10000));
        assertEquals("宝石消消乐", ((App) apps2.getAdapter().getItem(0)).mName);
    }

    /** A new user id each run: the server keeps votes per user while it runs. */
    private static void user() {
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).putSharedString("user_id", "t" + System.nanoTime());
    }

    private static void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /**
     * Questions for the installed apps are listed in DynamicFragment's Q&A tab (which also leads to asking);
     * one opens with its answers; a posted answer is there next time; an answer is liked once.
     */
    @Test
    public void questionsAnswerAndLike() {
        user();
        install("com.example.racer");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicFragment()).commitNow();
        assertTrue(Waits.until(() -> host.findViewById(R.id.listView_question_list) != null, 5000));
        ListView questions = ((PullToRefreshListView) host.findViewById(R.id.listView_question_list)).getRefreshableView();
        assertTrue(Waits.until(() -> questions.getAdapter().getCount() > 1, 10000));
        Ask ask = (Ask) questions.getAdapter().getItem(0);
        assertEquals("数据包下载后放在哪个目录？", ask.mAsktitle);
        assertEquals(2, questions.getAdapter().getCount()); // one question and the end footer
        host.findViewById(R.id.imageView_add_dynamic).performClick();
        assertEquals(AddQuestionActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        shadowOf(questions).performItemClick(0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("4001", open.getStringExtra("askid"));

        AskDetailActivity detail = Robolectric.buildActivity(AskDetailActivity.class, open).setup().get();
        ListView answers = detail.findViewById(R.id.list);
        assertTrue(Waits.until(() -> answers.getAdapter().getCount() > 2, 10000));
        assertTrue(Waits.texts(detail.getWindow().getDecorView()).contains("数据包下载后放在哪个目录？"));
        String text = "答案" + System.nanoTime();
        ((EditText) detail.findViewById(R.id.edit_answer)).setText(text);
        detail.findViewById(R.id.txt_answer).performClick();
        assertTrue(Waits.until(() -> detail.getString(R.string.comment_toast_send_success).equals(ShadowToast.getTextOfLatestToast()), 10000));

        AskDetailActivity again = Robolectric.buildActivity(AskDetailActivity.class, open).setup().get();
        ListView answers2 = again.findViewById(R.id.list);
        // answers come in pages of five; scrolling to the end loads the next until the new one is there
        assertTrue(Waits.until(() -> {
            answers2.setSelection(answers2.getCount() - 2);
            for (int i = 1; i < answers2.getCount() - 1; i++) {
                if (text.equals(((Answer) answers2.getAdapter().getItem(i)).mContent)) {
                    return true;
                }
            }
            return false;
        }, 20000));
        Answer first = (Answer) answers2.getAdapter().getItem(1);
        int up = Integer.parseInt(first.mUpNum);
        View row = answers2.getAdapter().getView(1, null, answers2);
        row.findViewById(R.id.txt_upnum).performClick();
        assertTrue(Waits.until(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(String.valueOf(up + 1), first.mUpNum);
        answers2.getAdapter().getView(1, row, answers2).findViewById(R.id.txt_upnum).performClick();
        assertEquals("已经点过赞", ShadowToast.getTextOfLatestToast());
    }

    /** A question the server no longer has shows the error view; retry asks for it again instead of failing. */
    @Test
    public void missingQuestionShowsErrorAndRetries() {
        user();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AskDetailActivity.class).putExtra("askid", "9999");
        AskDetailActivity detail = Robolectric.buildActivity(AskDetailActivity.class, open).setup().get();
        View error = detail.findViewById(R.id.fullscreen_error_root);
        assertTrue(Waits.until(() -> error.getVisibility() == View.VISIBLE, 10000));
        error.setVisibility(View.GONE);
        detail.findViewById(R.id.btn_retry).performClick();
        assertTrue(Waits.until(() -> error.getVisibility() == View.VISIBLE, 10000));
    }

    /** An answer to a user's question is an unread message to them; opening it shows the question and marks it read. */
    @Test
    public void myMessageOpenedAndRead() throws Exception {
        user();
        AskDetailActivity detail = Robolectric.buildActivity(AskDetailActivity.class,
                new Intent().putExtra("askid", "4001")).setup().get();
        assertTrue(Waits.until(() -> ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount() > 2, 10000));
        String text = "消息" + System.nanoTime();
        ((EditText) detail.findViewById(R.id.edit_answer)).setText(text);
        detail.findViewById(R.id.txt_answer).performClick();
        assertTrue(Waits.until(() -> detail.getString(R.string.comment_toast_send_success).equals(ShadowToast.getTextOfLatestToast()), 10000));

        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).putSharedString("user_id", "5002");
        MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView_email_message)).getRefreshableView();
        assertTrue(Waits.until(() -> list.getAdapter().getCount() > 1, 10000));
        AskMessage m = (AskMessage) list.getAdapter().getItem(0);
        assertEquals(text, m.mContent);
        assertEquals("0", m.mState);
        int unread = MainActivity.unReadNum;
        assertTrue(unread > 0);
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(AskDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4001", open.getStringExtra("askid"));
        assertEquals("1", m.mState);
        assertEquals(unread - 1, MainActivity.unReadNum);
        assertTrue(Waits.until(() -> {
            try {
                return Waits.fetch("http://appserver.example/request_v8.php?op=message&user_id=5002").contains("\"unread\":" + (unread - 1));
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    /** Asking: an app picked in PublishActivity and a picture the OSS SDK uploads to the server go with the question. */
    @Test
    public void askQuestionWithPicture() throws Exception {
        user();
        install("com.example.chat");
        AddQuestionActivity a = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
        a.findViewById(R.id.activity_main_add_app_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PublishActivity.class.getName(), pick.intent.getComponent().getClassName());
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, pick.intent).setup().get();
        ListView apps = publish.findViewById(R.id.list);
        assertTrue(Waits.until(() -> apps.getAdapter().getCount() > 1, 10000));
        int at = 0;
        while (!"com.example.chat".equals(((App) apps.getAdapter().getItem(at)).mPackageName)) {
            at++;
        }
        shadowOf(apps).performItemClick(at);
        assertTrue(publish.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());

        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://gallery.example/images/7");
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        resolver.registerInputStream(uri, new FileInputStream(photo));
        resolver.setCursor(uri, new PathCursor(photo.getPath()));
        a.findViewById(R.id.activity_main_add_picture_img).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        String name = MD5.getFileMD5(photo) + ".jpg";
        String object = "http://ralreria-lunbo.oss-cn-beijing.aliyuncs.com/Userimage/" + name;
        assertTrue(Waits.until(() -> {
            try (InputStream in = new URL(object).openStream()) {
                return in.readAllBytes().length > 0;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        assertTrue(a.findViewById(R.id.activity_main_add_picture_image).isShown());
        assertFalse(a.findViewById(R.id.linear_remove_img).isShown());

        String text = "能离线用吗" + System.nanoTime() % 1000;
        ((EditText) a.findViewById(R.id.activity_main_add_content)).setText(text);
        a.findViewById(R.id.activity_main_fa_bu).performClick();
        assertTrue(a.isFinishing());
        assertTrue(Waits.until(() -> {
            try {
                String list = Waits.fetch("https://api-server.example/request_v10.php?op=ask_list&packages=com.example.chat");
                return list.contains(text) && list.contains(object);
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    /** The picked picture's path, as the media provider gives it. */
    static class PathCursor extends BaseCursor {
        private final String path;

        PathCursor(String path) {
            this.path = path;
        }

        @Override
        public int getColumnIndexOrThrow(String column) {
            return 0;
        }

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public String getString(int column) {
            return path;
        }
    }
}
