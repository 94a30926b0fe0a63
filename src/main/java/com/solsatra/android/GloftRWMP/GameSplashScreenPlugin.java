/*
 * Keeps static references to the activity and container that the plugin system hands to init, and
 * uses them to add or remove a splash view. Show and Hide do their work inside Runnables posted
 * through View.post, so the view changes run on the UI thread whichever thread calls them. The
 * first Show inflates the "game_splash_screen" layout, and later calls reuse that view.
 */
package com.solsatra.android.GloftRWMP;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GloftRWMP.PackageUtils.PluginSystem.PluginListener;
import com.solsatra.android.wrapper.Log;

/**
 * Shows or hides a splash view over the container given to init(). Show and Hide do nothing until
 * init() has run.
 */
public class GameSplashScreenPlugin implements PluginListener {

    /**
     * These fields are static, so every instance and both static methods share them, and the last
     * init call decides which activity and container are used.
     */
    static private Activity activity;

    static private ViewGroup container;

    static private View splashView;

    public static void Hide() {
        if (activity != null) {
            Log.i("Game", "Game::GameSplashScreenPlugin::HIDE");

            // Hide only detaches the view and keeps splashView set, so a later Show adds the same
            // view again without inflating it.
            container.post(new Runnable() {
                @Override
                public void run() {
                    if ((GameSplashScreenPlugin.splashView != null)) {
                        GameSplashScreenPlugin.container.removeView(GameSplashScreenPlugin.splashView);
                    }
                }
            });
        }
    }

    public static void Show() {
        if (activity != null) {
            Log.i("Game", "Game::GameSplashScreenPlugin::SHOW");

            container.post(new Runnable() {
                @Override
                public void run() {
                    if (GameSplashScreenPlugin.splashView == null) {

                        // getIdentifier returns 0 when the layout does not exist. In that case
                        // splashView stays null and Show adds nothing.
                        int id = activity.getResources().getIdentifier("game_splash_screen", "layout",
                                GameSplashScreenPlugin.activity.getPackageName());

                        if (id != 0) {
                            // Passing the container with attachToRoot false gives the view the
                            // container's layout parameters without attaching it. Attaching
                            // happens below, only when the view has no parent.
                            splashView = activity.getLayoutInflater().inflate(id, GameSplashScreenPlugin.container,
                                    false);
                        }

                        id = activity.getResources().getIdentifier("solsatra_logo", "drawable",
                                GameSplashScreenPlugin.activity.getPackageName());
                    }

                    // Added once: a Show while it is shown, or without the layout, adds nothing.
                    if (GameSplashScreenPlugin.splashView != null && GameSplashScreenPlugin.splashView.getParent() == null)
                        GameSplashScreenPlugin.container.addView(GameSplashScreenPlugin.splashView);
                }
            });
        }
    }

    @Override
    public void preInit() {
    }

    @Override
    public void init(Activity activity, ViewGroup container) {
        GameSplashScreenPlugin.activity = activity;
        GameSplashScreenPlugin.container = container;

        Log.i("Game", "Game::GameSplashScreenPlugin STARTED");
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {

    }

}
