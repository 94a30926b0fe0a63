/*
 * Activity with no behavior of its own, holding only a shared static Activity reference.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;

public class IGPPHD extends Activity {
    public static Activity activity;
}
