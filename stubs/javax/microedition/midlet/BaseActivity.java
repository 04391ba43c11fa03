// Stand-in for the host layer's plain base activity (Start, ActivityDisclaimer).
package javax.microedition.midlet;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class BaseActivity extends Activity {
    private static final ArrayList<BaseActivity> live = new ArrayList<BaseActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        live.add(this);
    }

    @Override
    protected void onDestroy() {
        live.remove(this);
        super.onDestroy();
    }

    /** Closes the other live host activities (the StartGame launcher). */
    public void finishOthers() {
        for (BaseActivity a : new ArrayList<BaseActivity>(live)) {
            if (a != this) {
                a.finish();
            }
        }
    }
}
