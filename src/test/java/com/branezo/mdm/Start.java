/*
 * Chooses the activity from the start.activity property, or else from the first launcher match in
 * the package manager, with plain Activity when there is none. It starts that activity through
 * setup and advances the main looper by start.seconds. It then prints each view with indentation,
 * its id, its text and its visibility, and renders the decor view into the file named by
 * start.png.
 */
package com.branezo.mdm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): boots the Application from the manifest the way the device does,
 * launches the launcher activity (or the one named by -Dstart.activity), runs the main looper for a
 * few seconds, prints the log and the view tree, and writes target/screen.png.
 * Not a test: surefire does not pick it up; the pom's `start` execution (exec:exec@start) runs it
 * through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Android log calls from the app are echoed to standard output alongside the printed
        // sections.
        ShadowLog.stream = System.out;
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());

        Intent intent;
        // An empty default means the property is unset, and then the launcher lookup decides.
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            intent = new Intent().setClassName(app, name);
        } else {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            // With no launcher match, plain Activity keeps the run going to an empty screen
            // instead of failing.
            String cls = found.isEmpty() ? Activity.class.getName() : found.get(0).activityInfo.name;
            // The launcher's action and category are copied, so the activity receives the intent
            // the home screen would send.
            intent = new Intent(launcher).setClassName(app, cls);
        }
        System.out.println("== launching: " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();

        long seconds = Long.getLong("start.seconds", 3);
        // idleFor advances the looper's clock and runs the tasks that fall due within it, so the
        // time is not spent as real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));

        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("== view tree of " + activity.getClass().getName());
        dump(root, 0);

        // A root that was never laid out reports 0, and then a 1080×1920 canvas is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode, drawing produces real pixels in the bitmap.
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory of the process.
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints two spaces per depth level and then recurses into each child of a ViewGroup in order.
     */
    private static void dump(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry, such as generated ones, make the lookup throw, and
                // then the raw number is printed.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof android.widget.TextView) {
            line.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
        }
        // Only non-visible views get a suffix that tells gone apart from invisible.
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth + 1);
        }
    }
}
