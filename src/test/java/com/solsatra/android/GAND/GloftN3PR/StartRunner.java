/*
 * Points the payment and push settings at the loopback servers, builds the manifest's launcher
 * activity, then runs each step from the steps property and draws the window after it. pass()
 * advances the main looper in 50 ms slices while real time also passes, so both posted UI work and
 * the app's own threads move on. Every tap, type or back ends with 300 ms of this, so its effects
 * are on screen before the shot.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.solsatra.android.HostTestRunner;
import com.solsatra.standin.BillingServer;
import com.solsatra.standin.PushServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, not a test (surefire's default includes skip this name). It starts the
 * manifest's launcher activity as a device would, with the stand-in servers of stubs/ running on
 * this machine and the settings pointed at them, and writes target/start-00-launch.png, then a
 * PNG after each step of -Dsteps="step;step...": tap:VIEW_ID, type:VIEW_ID=TEXT, back, wait:MS.
 */
@RunWith(HostTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    /**
     * Assigned once in start(); find and shot read views and the window from it.
     */
    private Activity activity;

    @Test
    public void start() throws Exception {
        StartFlowTest.prepareDevice(); // also points the analytics and profile settings at their stand-ins
        // Payment orders go to BillingServer under its /tryandbuy/ path.
        PaytmPayment.iapBaseUrl = BillingServer.shared().url() + "/tryandbuy/";
        System.setProperty("pandora.url", PushServer.shared().url() + "/pandora");

        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so whichever activity the manifest names is
        // the one started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Builds that class and passes it the same intent, as a device launch would.
        activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Half a second lets the first screen finish its posted work before the launch shot.
        pass(500);
        shot(0, "launch");
        // An absent property gives one empty step, which the isEmpty check skips; so do empty
        // entries between ';'. Shots are numbered by position with skipped entries counted, so
        // "tap:a;;back" writes 01 and 03.
        String[] steps = System.getProperty("steps", "").split(";");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (!step.isEmpty()) {
                System.out.println("step " + (i + 1) + " " + step + ": " + run(step));
                shot(i + 1, step);
            }
        }
    }

    /** Lets the given time pass on the main loop and on the app's own threads. */
    private static void pass(long ms) throws InterruptedException {
        // Works in 50 ms slices, so a time that is not a multiple of 50 rounds up: 120 runs three
        // slices, 150 ms in all; zero or less runs none.
        for (long done = 0; done < ms; done += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private Dialog dialog() {
        // A dismissed dialog counts as none, so it neither draws over shots nor answers finds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(String idName) {
        // Looks in the app's ids first, then in Android's own, so system dialog buttons resolve
        // too; 0 means neither has the name.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        // A showing dialog is searched first because it covers the activity; the activity is
        // searched only when the dialog lacks the view, and an id of 0 never reaches it.
        View view = dialog() != null ? dialog().findViewById(id) : null;
        return view != null || id == 0 ? view : activity.findViewById(id);
    }

    private String run(String step) throws InterruptedException {
        // Everything after the first ':' is the argument; with no ':' indexOf gives -1 and arg is
        // the whole step, as for back.
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.equals("back")) {
            StartFlowTest.back(activity);
        } else if (step.startsWith("wait:")) {
            pass(Long.parseLong(arg));
            return "done";
        } else if (step.startsWith("tap:") || step.startsWith("type:")) {
            // The id is the part before the first '=', so typed text may hold '=': type:name=a=b
            // sets a=b.
            View view = find(arg.split("=", 2)[0]);
            // A hidden view, or one in a hidden parent, counts as absent, so no step acts on an
            // invisible control.
            if (view == null || !view.isShown()) {
                return "no such view on the screen";
            }
            if (step.startsWith("tap:")) {
                view.performClick();
            } else {
                ((TextView) view).setText(arg.split("=", 2)[1]);
            }
        } else {
            return "unknown step (tap:ID, type:ID=TEXT, back, wait:MS)";
        }
        // wait steps return earlier and get only their own time.
        pass(300);
        return activity.isFinishing() ? "done; the activity finishes" : "done";
    }

    /** Draws the activity's window, and a showing dialog over it, into target/start-NN-step.png. */
    private void shot(int index, String step) throws Exception {
        // The decor view holds the whole window, not just the content.
        View screen = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(screen, canvas, width, height, View.MeasureSpec.EXACTLY);
        if (dialog() != null) {
            View top = dialog().getWindow().getDecorView();
            // Dims the activity with black at alpha 0xB0 before the dialog is drawn over it.
            canvas.drawARGB(0xB0, 0, 0, 0);
            // AT_MOST lets the dialog keep its own size up to the screen's; draw() then centres
            // it.
            draw(top, canvas, width, height, View.MeasureSpec.AT_MOST);
        }
        // Each run of characters other than letters, digits, '_', '=' and '-' becomes one '_':
        // step 2 "tap:ok" gives start-02-tap_ok.png.
        File file = new File("target", String.format("start-%02d-%s.png", index, step.replaceAll("[^A-Za-z0-9_=-]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    /** Lays the view out at the screen size (a dialog: centred, at most that size) and draws it. */
    private static void draw(View view, Canvas canvas, int width, int height, int mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // save and restore keep this view's translation off anything drawn later, such as the
        // dialog after the window.
        canvas.save();
        // Centres the view: a window measured EXACTLY gets offset 0, and a 600x400 dialog on
        // 1280x720 is drawn at (340, 160).
        canvas.translate((width - view.getMeasuredWidth()) / 2f, (height - view.getMeasuredHeight()) / 2f);
        view.draw(canvas);
        canvas.restore();
    }
}
