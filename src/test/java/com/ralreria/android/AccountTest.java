package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.liqucn.market.model.ChannelItem;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.codec.MD5;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreria.android.ui.activity.ChangeNameActivity;
import com.ralreria.android.ui.activity.ChangePwdActivity;
import com.ralreria.android.ui.activity.ClipImageActivity;
import com.ralreria.android.ui.activity.FindPwdActivity;
import com.ralreria.android.ui.activity.GuideActivityNew;
import com.ralreria.android.ui.activity.LoginActivity;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.MyInfoActivity;
import com.ralreria.android.ui.activity.MyMessageActivity;
import com.ralreria.android.ui.activity.UserRegisterActivity;
import com.ralreria.android.ui.activity.VerifyCodeActivity;
import com.ralreria.android.ui.fragment.MyFragment;
import com.ralreria.android.ui.view.FloatView;
import com.ralreria.android.ui.view.RoundProgressBarWidthNumber;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

/** Account screens against the replacement server, the first-run guide. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.NumericHostsOnly.class)
public class AccountTest {

    /** Robolectric's numeric-address check resolves host names, so the OSS SDK would take its endpoint for an IP. */
    @Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
    public static class NumericHostsOnly {
        @Implementation
        protected static InetAddress parseNumericAddressNoThrow(String address) {
            try {
                return address.matches("[0-9.]+|.*:.*") ? InetAddress.getByName(address) : null;
            } catch (UnknownHostException e) {
                return null;
            }
        }
    }

    private static final Random RANDOM = new Random();

    private static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    private static PreferenceManager prefs() {
        return PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        assertTrue(Waits.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    private static String toastAfter(Runnable click) {
        ShadowToast.reset();
        click.run();
        assertTrue(Waits.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers a phone number as a user does: code sent by the server, typed in with a password. */
    private static void register(String phone, String pwd) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UserRegisterActivity.class).putExtra("type", 1);
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class, start).setup().get();
        type(reg, R.id.edit_register_phone, phone);
        reg.findViewById(R.id.button_register).performClick();
        Intent verify = next(reg);
        assertEquals(VerifyCodeActivity.class.getName(), verify.getComponent().getClassName());
        VerifyCodeActivity v = Robolectric.buildActivity(VerifyCodeActivity.class, verify).setup().get();
        String code = prefs().getSharedString("code", "");
        assertEquals(6, code.length());
        type(v, R.id.edit_register_code, "x" + code);
        assertEquals("验证码不正确", toastAfter(() -> v.findViewById(R.id.button_register_confirm).performClick()));
        type(v, R.id.edit_register_code, code);
        type(v, R.id.edit_register_pwd, pwd);
        v.findViewById(R.id.button_register_confirm).performClick();
        assertTrue(Waits.until(v::isFinishing, 10000));
        assertTrue(prefs().getSharedBoolean("login", false));
        assertEquals(phone, prefs().getSharedString("phone", ""));
    }

    /** Logs in through LoginActivity; returns the toast it shows. */
    private static String login(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_login_phone, phone);
        type(login, R.id.edit_login_password, pwd);
        return toastAfter(() -> login.findViewById(R.id.btn_login).performClick());
    }

    private static MyInfoActivity profile() {
        return Robolectric.buildActivity(MyInfoActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Register, log out through MyFragment's quit menu (the header turns to 未登录); the My tab's Log in leads to
     * LoginActivity, whose login brings the name back without the button; the header then opens the profile and
     * the Messages row my messages. */
    @Test
    public void registerLogoutLogin() {
        String phone = newPhone();
        register(phone, "pw1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        View quit = main.findViewById(R.id.imageview_exist_login);
        Supplier<String> header = () -> main.<TextView>findViewById(R.id.txt_manage_user_name).getText().toString();
        assertTrue(Waits.until(() -> quit.getVisibility() == View.VISIBLE && "游客".equals(header.get()), 5000));
        quit.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textview_global_quit).performClick();
        assertTrue(Waits.until(() -> quit.getVisibility() == View.GONE && "未登录".equals(header.get()), 5000));
        assertFalse(prefs().getSharedBoolean("login", true));
        assertEquals("", prefs().getSharedString("phone", ""));
        assertEquals(prefs().getSharedString("user_temp_id", ""), prefs().getSharedString("user_id", "?"));

        View loginButton = main.findViewById(R.id.btn_manage_login);
        loginButton.performClick();
        Intent start = next(main);
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        type(login, R.id.edit_login_phone, phone);
        type(login, R.id.edit_login_password, "pw1");
        assertEquals("登录成功", toastAfter(() -> login.findViewById(R.id.btn_login).performClick()));
        assertTrue(login.isFinishing());
        assertEquals(phone, prefs().getSharedString("phone", ""));
        String name = prefs().getSharedString("user_name", "");
        assertTrue(name.endsWith(phone.substring(7)));
        assertTrue(Waits.until(() -> name.equals(header.get()) && loginButton.getVisibility() == View.GONE, 5000));

        main.findViewById(R.id.txt_manage_user_name).performClick();
        assertEquals(MyInfoActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.linear_manage_message).performClick();
        assertEquals(MyMessageActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** Login's messages: empty field, unknown phone, wrong password; third-party sign-in is unavailable. */
    @Test
    public void loginMessages() {
        assertEquals("用户名或密码不能为空", login("13800000001", " "));
        assertEquals("手机号不存在", login(newPhone(), "x"));
        assertEquals("密码错误", login("13800000001", "wrong"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("失败：QQ 不可用", toastAfter(() -> login.findViewById(R.id.qq_login).performClick()));
        assertFalse(login.isFinishing());
        assertFalse(prefs().getSharedBoolean("login", false));
    }

    /** Name and birthday changed in the profile reach the server: a later login shows them again. */
    @Test
    public void changeNameAndBirthday() {
        String phone = newPhone();
        register(phone, "pw");
        MyInfoActivity info = profile();
        info.findViewById(R.id.linear_myinfo_name).performClick();
        Intent change = next(info);
        ChangeNameActivity name = Robolectric.buildActivity(ChangeNameActivity.class, change).setup().get();
        type(name, R.id.edit_change_name, "小明" + phone.substring(7));
        assertEquals("修改成功", toastAfter(() -> name.findViewById(R.id.button_change_name_confirm).performClick()));
        assertTrue(name.isFinishing());
        shadowOf(info).receiveResult(change, Activity.RESULT_CANCELED, null);
        assertEquals("小明" + phone.substring(7), text(info, R.id.textView_myinfo_name));

        info.findViewById(R.id.linear_myinfo_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 17);
        assertEquals("生日修改成功", toastAfter(() -> picker.getButton(Dialog.BUTTON_POSITIVE).performClick()));
        assertEquals("1990-05-17", text(info, R.id.textView_myinfo_birthday));

        MyFragment.deleteUserInfo();
        assertEquals("登录成功", login(phone, "pw"));
        MyInfoActivity again = profile();
        assertEquals("小明" + phone.substring(7), text(again, R.id.textView_myinfo_name));
        assertEquals("1990-05-17", text(again, R.id.textView_myinfo_birthday));
        assertEquals(phone, text(again, R.id.textView_myinfo_phone));
    }

    /** Password change from the profile: checks of the form, wrong old password, then only the new one logs in. */
    @Test
    public void changePassword() {
        String phone = newPhone();
        register(phone, "old");
        MyInfoActivity info = profile();
        info.findViewById(R.id.linear_myinfo_change_pwd).performClick();
        Intent start = next(info);
        assertEquals(ChangePwdActivity.class.getName(), start.getComponent().getClassName());
        ChangePwdActivity pwd = Robolectric.buildActivity(ChangePwdActivity.class, start).setup().get();
        View ok = pwd.findViewById(R.id.button_change_password);
        assertEquals("请输入旧密码", toastAfter(ok::performClick));
        type(pwd, R.id.edit_old_password, "bad");
        type(pwd, R.id.edit_new_password, "new");
        type(pwd, R.id.edit_repeat_password, "neu");
        assertEquals("两次密码不一致", toastAfter(ok::performClick));
        type(pwd, R.id.edit_repeat_password, "new");
        assertEquals("原密码不正确", toastAfter(ok::performClick));
        type(pwd, R.id.edit_old_password, "old");
        assertEquals("密码修改成功", toastAfter(ok::performClick));
        assertTrue(pwd.isFinishing());

        assertEquals("密码错误", login(phone, "old"));
        assertEquals("登录成功", login(phone, "new"));
    }

    /** Find password: a registered number is told the password was sent, an unknown one is not registered. */
    @Test
    public void findPassword() {
        String phone = newPhone();
        register(phone, "pw");
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        View ok = find.findViewById(R.id.button_findpwd_confirm);
        type(find, R.id.edit_findpwd_phone, newPhone());
        assertEquals("手机号未注册", toastAfter(ok::performClick));
        type(find, R.id.edit_findpwd_phone, phone);
        assertEquals("密码已发的到您手机上，注意查收", toastAfter(ok::performClick));
        assertTrue(find.isFinishing());
    }

    /** Avatar: picked from the album, cropped, uploaded through the OSS SDK; the object lands on the server. */
    @Test
    public void avatarUpload() throws Exception {
        register(newPhone(), "pw");
        MyInfoActivity info = profile();
        info.findViewById(R.id.linear_myinfo_head).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(sheet, "打开图库");
        Intent album = next(info);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

        File picked = new File(info.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = next(info);
        assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        clip.findViewById(R.id.clip_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());

        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        String bucket = "https://example-bucket.oss-cn-beijing.aliyuncs.com/Userimage/";
        assertTrue(Waits.until(() -> prefs().getSharedString("head_url", "").startsWith(bucket), 30000));
        String url = prefs().getSharedString("head_url", "");
        File got = new File(info.getCacheDir(), "got.png");
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(got)) {
            in.transferTo(out);
        }
        assertTrue(got.length() > 0);
        assertEquals(url.substring(url.lastIndexOf('/') + 1), MD5.getFileMD5(got) + ".png");
    }

    private static void clickText(View view, String text) {
        for (View v : all(view)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static List<View> all(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * The guide shows the server's tags for the installed packages, creates the anonymous user, and
     * the five chosen tags become home channels before MainActivity opens.
     */
    @Test
    public void guideSavesChosenChannels() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        JsonObject reply = JsonParser.parseString(Waits.fetch(
                "https://api-server.example/request_v10.php?op=guess_like&packages=com.example.chat")).getAsJsonObject();
        List<String> offered = new ArrayList<>();
        for (String key : new String[] {"tags_guess", "tags_back"}) {
            for (JsonElement t : reply.getAsJsonArray(key)) {
                offered.add(t.getAsJsonObject().get("name").getAsString());
            }
        }
        GuideActivityNew guide = Robolectric.buildActivity(GuideActivityNew.class).setup().get();
        FloatView[] tags = new FloatView[5];
        int[] ids = {R.id.float1, R.id.float2, R.id.float3, R.id.float4, R.id.float5};
        for (int i = 0; i < 5; i++) {
            tags[i] = guide.findViewById(ids[i]);
        }
        assertTrue(Waits.until(() -> !"杀毒".equals(tags[0].getText()), 10000));
        List<String> chosen = new ArrayList<>();
        for (FloatView tag : tags) {
            chosen.add(tag.getText());
        }
        assertEquals(2, reply.getAsJsonArray("tags_guess").size());
        assertEquals(offered.subList(0, 5), chosen);
        assertTrue(Waits.until(() -> !prefs().getSharedString("user_temp_id", "").isEmpty(), 10000));
        assertEquals(prefs().getSharedString("user_temp_id", ""), prefs().getSharedString("user_id", ""));

        for (FloatView tag : tags) {
            tag.performClick();
        }
        RoundProgressBarWidthNumber progress = guide.findViewById(R.id.progress);
        assertTrue(Waits.until(() -> progress.getProgress() == 100, 5000));
        progress.performClick();
        Intent main = next(guide);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        List<String> saved = new ArrayList<>();
        for (ChannelItem c : MarketApplication.getInstance().getSQLHelper().getUserChannel()) {
            saved.add(c.getName());
        }
        assertTrue(saved.toString(), saved.containsAll(chosen));
        assertEquals(7, saved.size());
        List<String> others = new ArrayList<>();
        for (ChannelItem c : MarketApplication.getInstance().getSQLHelper().getOtherChannelRJ()) {
            others.add(c.getName());
        }
        for (ChannelItem c : MarketApplication.getInstance().getSQLHelper().getOtherChannelYX()) {
            others.add(c.getName());
        }
        assertEquals(others.toString(), others.size(), new HashSet<>(others).size());
        // the next start keeps the picks: MainActivity does not replace them with the guess_like tags
        assertFalse(prefs().getSharedBoolean("reset_homepage_tag", true));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        List<String> bar = Waits.texts(home.findViewById(R.id.mRadioGroup_content));
        assertTrue(bar.toString(), bar.containsAll(chosen));
    }
}
