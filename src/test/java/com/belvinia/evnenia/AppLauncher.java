package com.belvinia.evnenia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import app.config.LinkConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run):
 *   mvn -q test -Dtest=AppLauncher [-Dactivity=com.belvinia.evnenia.activity.X -Dextras=key=value,...]
 * Starts the server stand-in (unless -Devnenia.server points at one already running), then the app under Robolectric as the host does: the manifest's application class, then the
 * launcher activity (or the named one with its extras), through onResume. Lets the looper and the
 * server's replies settle for 3 s, then writes a screenshot of the screen, with any dialog on it,
 * to target/screen.png and prints the activity on top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        if (System.getProperty(LinkConfig.SERVER_SETTING) == null) {
            TestServer.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, name);
            for (String pair : System.getProperty("extras", "").split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // the looper, with the clock running, and the server's replies settle before the shot
        long settled = System.currentTimeMillis() + 3000;
        TestServer.await(() -> System.currentTimeMillis() > settled);
        Activity top = controller.get();
        Intent next = shadowOf(app).getNextStartedActivity();
        File out = new File("target/screen.png");
        writeScreen(top, ShadowDialog.getLatestDialog(), out);
        String report = "application: " + app.getClass().getName()
                + "\nactivity on top: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : "")
                + (next != null ? "\nactivity started next: " + next.getComponent().getClassName() : "")
                + "\nscreenshot: " + out.getAbsolutePath();
        System.out.println(report);
        java.nio.file.Files.write(new File("target/launch.txt").toPath(), report.getBytes());
    }

    private static void writeScreen(Activity activity, Dialog dialog, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            canvas.drawColor(0x99000000);
            View dv = dialog.getWindow().getDecorView();
            int dw = dv.getWidth() > 0 ? dv.getWidth() : w, dh = dv.getHeight() > 0 ? dv.getHeight() : h;
            if (dv.getWidth() == 0) {
                dv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                dv.layout(0, 0, dw = dv.getMeasuredWidth(), dh = dv.getMeasuredHeight());
            }
            canvas.save();
            canvas.translate((w - dw) / 2f, (h - dh) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
