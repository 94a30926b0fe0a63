package javax.microedition.midlet;

import android.app.Activity;

/**
 * The common base of the game's activities (MIDlet, GamePermission and the IGP screens). It adds
 * nothing to Activity: each subclass keeps its own lifecycle code.
 */
public abstract class BaseActivity extends Activity {
}
