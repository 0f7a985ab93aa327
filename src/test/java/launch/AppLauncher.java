package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.ralreria.android.R;
import com.ralreria.android.Waits;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (not part of the test suite): launches the app as a user does — WelcomeActivity,
 * the agreement accepted, MainActivity — prints the texts on screen and saves target/screen-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: 1080 x 1920 pixels
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        show("agreement", agreement.getWindow().getDecorView());
        agreement.findViewById(R.id.tv_dialog_ok).performClick();
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null, 5000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        ListView rise = main.findViewById(R.id.rj_rise_list);
        Waits.until(() -> rise.getAdapter() != null && rise.getAdapter().getCount() > 0, 20000);
        Waits.until(() -> false, 1500);
        show("home", main.getWindow().getDecorView());
        int[] tabs = {R.id.home_tab_game, R.id.home_tab_findapp, R.id.home_tab_my};
        String[] names = {"games", "apps", "my"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Waits.until(() -> false, 3000);
            show(names[i], main.getWindow().getDecorView());
        }
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name + ": " + Waits.texts(root));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
