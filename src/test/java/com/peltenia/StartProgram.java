package com.peltenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenia.app.App;
import com.peltenia.passwd.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the host's part of starting the program. With the replacement server
 * up and the setting pointing at it (AppTest), it creates the App and the launcher activity as
 * Android does, lets the splash hand on, prints the screen it reached with its visible texts and
 * writes a screenshot to target/start-screen.png. Left out of the test run; started by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class)
public class StartProgram extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idle(5000);
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().visible().get();
            idle(1000);
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Server: " + server.getUrl());
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts:" + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void collectTexts(View v, StringBuilder texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
