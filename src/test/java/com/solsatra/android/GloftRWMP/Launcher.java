/*
 * Boots the app under Robolectric as a home screen would, and prints to stdout what it shows,
 * without asserting anything. start finds the launcher activity through the package manager and
 * runs it through its lifecycle. If the activity has a SurfaceView, it gets a 1280x720 surface.
 * start then follows up to five activities started within the app, printing each one's view tree,
 * and ends with the texts of the shown dialogs and the toast count. The helpers walk view trees
 * recursively: findSurface returns the first SurfaceView depth-first, dump prints every view, and
 * printTexts prints only visible, non-empty TextViews.
 */
package com.solsatra.android.GloftRWMP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host would and prints what it shows (`mvn -q -Pstart test`).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's manifest; if several activities match, the
        // first is used.
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(query, 0);
        if (found.isEmpty())
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        String name = found.get(0).activityInfo.name;
        // The explicit component plus FLAG_ACTIVITY_NEW_TASK matches a start from outside any
        // activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("launcher: starting " + name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch);
        // Each lifecycle step runs explicitly, ending with window focus, so code that waits for
        // focus also runs. idle then runs whatever was posted to the main looper.
        controller.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
        idle();
        Activity activity = controller.get();

        // Robolectric gives a SurfaceView no real surface. Emitting surfaceChanged with a
        // landscape size fires the app's surface callbacks with that size.
        SurfaceView surface = findSurface(activity.getWindow().getDecorView());
        if (surface != null) {
            System.out.println("launcher: landscape surface 1280x720");
            shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
            idle();
        }

        show(activity);
        // As the host would, an activity it starts (of this app) comes up over it.
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Stops at the first intent that is absent, has no explicit component or targets
            // another package. An outside intent is printed but not followed.
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                if (next != null)
                    System.out.println("launcher: it started (outside the app): " + next);
                break;
            }
            System.out.println("launcher: it started: " + next);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Later activities get the same lifecycle steps as the first one, but no surface size.
            activity = Robolectric.buildActivity(nextClass, next).create().start().postCreate(null).resume().visible()
                    .windowFocusChanged(true).get();
            idle();
            show(activity);
        }
        // getShownDialogs also returns dialogs that have since closed, which are marked as such.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("launcher: dialog" + (dialog.isShowing() ? "" : " (closed)") + ":");
            if (dialog.getWindow() != null)
                printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.shownToastCount() > 0)
            System.out.println("launcher: toasts: " + ShadowToast.shownToastCount() + ", the latest: \"" + ShadowToast.getTextOfLatestToast() + "\"");
    }

    private static void show(Activity activity) {
        System.out.println("launcher: activity shown: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("launcher: view tree:");
        dump(activity.getWindow().getDecorView(), "  ");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView)
            return (SurfaceView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static String describe(View view) {
        StringBuilder s = new StringBuilder(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids with no resource entry, and the hex id is
            // printed instead.
            try { s.append(" id=").append(view.getResources().getResourceEntryName(view.getId())); }
            catch (Exception e) { s.append(" id=0x").append(Integer.toHexString(view.getId())); }
        }
        // Visibility is printed only when it is not VISIBLE, and text only for non-empty
        // TextViews, which keeps each line short.
        if (view.getVisibility() != View.VISIBLE)
            s.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            s.append(" text=\"").append(((TextView) view).getText()).append('"');
        return s.toString();
    }

    private static void dump(View view, String indent) {
        System.out.println(indent + describe(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    private static void printTexts(View view, String indent) {
        // Keeps the same indent at every depth, unlike dump, which adds two spaces per level.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i), indent);
    }
}
