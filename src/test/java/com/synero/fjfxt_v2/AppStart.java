package com.synero.fjfxt_v2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the stand-in server on a free loopback port (StandInTestBase), then the
 * launcher screen with the app's own Application under Robolectric. Prints the texts the screen
 * shows and saves a screenshot as app-start.png in the build directory; drives nothing further.
 * Not a test of the normal run: start it with mvn test -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StandInTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.base());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        print(decor);
        Intent next = shadowOf(a).peekNextStartedActivity();
        if (next != null) {
            System.out.println("the screen asks for: " + next.getComponent().getClassName());
        }
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // the build directory, above test-classes/com/android/tools/test_config.properties
        File out = new File(new File(AppStart.class.getResource("/com/android/tools/test_config.properties").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(), "app-start.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("screenshot: " + out);
    }

    /** The texts of the shown views, in layout order; an empty field shows its hint. */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            boolean hint = t instanceof EditText && t.getText().length() == 0;
            CharSequence s = hint ? t.getHint() : t.getText();
            if (s != null && s.length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + (hint ? " (hint): " : ": ") + s);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
