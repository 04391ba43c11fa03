// Stand-in for the J2ME MIDlet of the J2ME-on-Android host layer: the game activity itself.
// It calls startApp/pauseApp/destroyApp from the Android lifecycle and reads the app
// properties ("key: value" lines) from res/raw/content.txt.
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public abstract class MIDlet extends Activity {
    /** The running game activity (s_instStart); null when none runs. */
    public static MIDlet current;
    /** The game activity, finished by Start.exitApp. */
    public static Activity gameActivity;
    /** Launch flags set by the SMS flow: isDemo (m_isDemo); jadInRawContent, the app properties live in
     * res/raw/content.txt; keepLauncher, the StartGame launcher stays open when it starts the game. */
    public static boolean isDemo, aIs, jadInRawContent, aIy, keepLauncher, aIA, aIQ;
    /** Canvas width/height and screen width/height chosen by the screen launcher. */
    public static int canvasWidth, canvasHeight, screenWidth, screenHeight;
    /** Screen diagonal in inches. */
    public static double screenInches;
    /** Game version (MIDlet-Version). */
    public static String version;

    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        gameActivity = this;
        version = getAppProperty(this, "MIDlet-Version");
        if (getIntent() != null && getIntent().hasExtra("SCREEN_ORIENTATION")) {
            setRequestedOrientation(getIntent().getIntExtra("SCREEN_ORIENTATION", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startApp();
    }

    @Override
    protected void onPause() {
        pauseApp();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyApp();
        if (current == this) {
            current = null;
        }
        if (gameActivity == this) {
            gameActivity = null;
        }
        super.onDestroy();
    }

    public String getAppProperty(String key) {
        return getAppProperty(this, key);
    }

    /** Called when the app is opened from a push notification. */
    public static void onPushLaunch() {
    }

    /** The app property named key from res/raw/content.txt, or null when it is absent. */
    public static String getAppProperty(Context ctx, String key) {
        int id = ctx.getResources().getIdentifier("content", "raw", ctx.getPackageName());
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getResources().openRawResource(id), "UTF-8"));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    int colon = line.indexOf(':');
                    if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                        return line.substring(colon + 1).trim();
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
