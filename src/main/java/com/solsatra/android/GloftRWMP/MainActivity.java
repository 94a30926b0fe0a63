/*
 * Hosts a native game in an Android activity. onCreate loads the "Game" library and builds a
 * RelativeLayout holding a SurfaceView. setupSurface then starts the controllers, the native side
 * and the network and battery receivers. Key, touch and motion events go to InputHandler,
 * lifecycle events go to GameController, and surface changes go to JNIBridge, each only once
 * initialized is true. The paused and focusLost fields keep pause and resume calls paired across
 * lifecycle and focus callbacks. An "exception" preference is true while the game runs, and if it
 * is still true at the next launch, safe mode is turned on.
 */
package com.solsatra.android.GloftRWMP;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.solsatra.android.GloftRWMP.GLUtils.LowProfileListener;
import com.solsatra.android.GloftRWMP.GLUtils.TopLayer;
import com.solsatra.android.GloftRWMP.PackageUtils.AndroidUtils;
import com.solsatra.android.GloftRWMP.PackageUtils.JNIBridge;
import com.solsatra.android.GloftRWMP.PackageUtils.UtilsBatteryStateReceiver;
import com.solsatra.android.GloftRWMP.PackageUtils.UtilsNetworkStateReceiver;
import com.solsatra.android.GloftRWMP.PackageUtils.control.GameController;
import com.solsatra.android.GloftRWMP.PackageUtils.control.InputHandler;

import javax.microedition.midlet.MIDlet;

public class MainActivity extends MIDlet implements SurfaceHolder.Callback
{
	private static String loggerTag = "ACP_LOGGER";
	/**
	 * Both receivers are static and shared across instances; they are registered in initGame and
	 * unregistered in onDestroy.
	 */
	private static UtilsNetworkStateReceiver networkReceiver = new UtilsNetworkStateReceiver();
	private static UtilsBatteryStateReceiver batteryReceiver = new UtilsBatteryStateReceiver();
    /**
     * Set in onCreate only after the duplicate-launch check, and returned by getActivityContext.
     */
    public static MainActivity currentActivity; //Avoid using this value as much as possible.

	private boolean restartOnExit = false;
	/**
	 * True after gameController.onPause until the next resumeGame, so the controller is never
	 * paused twice in a row.
	 */
	private boolean paused        = false;
	/**
	 * Set when a focus loss paused the game; while it is set, onResume skips resumeGame and the
	 * game waits for focus to come back instead.
	 */
	private boolean focusLost     = false;
	/**
	 * Every callback into the controllers or native code checks this; it turns true at the end of
	 * setupSurface and false when a finishing activity pauses.
	 */
	private boolean initialized;

	private RelativeLayout rootLayout = null;
	private SurfaceView surfaceView   = null;

	private InputHandler inputHandler = null;
	private GameController gameController = null;

	/**
	 * Picks sensor landscape over sensor portrait when lockOrientation(true) runs.
	 */
	boolean landscape = false;
    public Intent launchIntent = null;
    public boolean launchHandled = false;
	///////////////////////////////////////////////////////////////////////////
    // Surface setup
    ///////////////////////////////////////////////////////////////////////////


    /** Used by the java code to indicate whether or not it should keep the screen active. */
    private void applyKeepScreenOn(boolean enable)
    {
    	// Needs surfaceView from setupSurface; requestKeepScreenOn runs it on the UI thread.
    	surfaceView.setKeepScreenOn(enable);
    }

    /** This call initializes the control layer */
    private void initControllers()
	{
		inputHandler = new InputHandler();
		gameController = new GameController();
		// Needs rootLayout, so this must run after setupSurface creates the layout.
		gameController.init(this, rootLayout);
    }

	private void initNative()
	{
		// Depends on the "Game" library that onCreate loads before setupSurface.
		JNIBridge.NativeInit();
	}

	public static Activity getActivityContext()
	{
		return MainActivity.currentActivity;
	}


	private void initGame()
    {
		initControllers();
    	initNative();
		registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		// The battery broadcast is sticky, so this registration delivers the current battery state
		// at once.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        LowProfileListener.ActivateImmersiveMode(this);
    }


	/** We create the surface view here */
    private void setupSurface()
    {
        rootLayout = new RelativeLayout(this);

        surfaceView = new SurfaceView(this);
        surfaceView.setEnabled(true);
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        // Surface callbacks come back to this class's surfaceChanged and surfaceDestroyed.
        surfaceView.getHolder().addCallback(this);

        rootLayout.addView(surfaceView);
        setContentView(rootLayout);

		TopLayer.SetContainer(rootLayout);

        FrameworkApplication.getContext(this);

    	initGame();
		// Set only after initGame returns, so input and lifecycle forwarding stays off until the
		// controllers and native side exist.
		initialized = true;
    }

	/** Kills the process, scheduling a relaunch first when a restart was requested. */
	private void restartOrExit()
	{
		// Clears the flag first, so a deliberate exit is not read as a crash on the next launch.
		AndroidUtils.SavePreferenceBool("exception", "exception", false);
		if (restartOnExit)
		{
			final AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			Intent restartIntent = null;
			try{	restartIntent = this.getPackageManager().getLaunchIntentForPackage( getPackageName() );	} catch (Exception ignored) {}
			// Uses the package's launch intent, falling back to a copy of the current intent when
			// the lookup throws or returns null.
			final PendingIntent relaunch = PendingIntent.getActivity(this, 0, (restartIntent == null) ? new Intent(getIntent()) : restartIntent, 32768 | PendingIntent.FLAG_IMMUTABLE);
			// The alarm fires 900 ms later in wall-clock time, relaunching the app after this
			// process is gone.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 900, relaunch);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			System.exit(0);
		}
	}

	private void resumeGame()
	{
		// Before setup finishes, only the running flag below is written.
		if (initialized) {
			paused = false;
			gameController.onResume();
		}

		// Cleared again by onPause and restartOrExit; if it is still true at the next onCreate,
		// the last run ended without either, and safe mode is switched on.
		AndroidUtils.SavePreferenceBool("exception", "exception", true);
	}

	/**
	 * Maps the current rotation to a fixed orientation constant. For example, rotation 90 with
	 * width greater than height takes the natural-portrait branch and returns LANDSCAPE. Rotation
	 * 0 with width greater than height takes the else branch and also returns LANDSCAPE.
	 */
	private int computeOrientation()
	{
		@SuppressWarnings("deprecation")
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The device's "natural" orientation is portrait.
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && (height > width)) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && (width > height))) {
			switch (rotation) {
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		// The device's "natural" orientation is landscape.
		else {
			switch (rotation) {
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
	}

	public void moveToBackground() {
		// Posted to the UI thread so any thread can call it; moveTaskToBack(true) works even when
		// this is not the task root.
		runOnUiThread(new Runnable() {
			public void run() {
				moveTaskToBack(true);
			}
		});
	}

	/** Finishes the activity and kills the process, optionally scheduling a restart. */
	@Override
	public void exitApplication(boolean restartOnNextLaunch) {
		// Stored before posting, so restartOrExit on the UI thread sees the new value.
		restartOnExit = restartOnNextLaunch;

		runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.this.finish();
				if ( Start.instance!=null ) { Start.instance.exitGame(); }
				// Ends the process, so nothing queued after this runnable runs.
				restartOrExit();
			}
		});
	}

	/**
	 * false pins the orientation the screen has now; true lets the sensor flip within landscape or
	 * within portrait.
	 */
	public void lockOrientation(boolean lock) {
		if (!lock) {
			setRequestedOrientation(computeOrientation());
		} else {
			setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	public void requestKeepScreenOn(final boolean enable) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				MainActivity.this.applyKeepScreenOn(enable);
			}
		});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (initialized)
		  gameController.onActivityResult(requestCode, resultCode, data);
	 }

	 @Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every configuration change asks for sensor landscape again, whatever the landscape field
		// holds.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	 }

	 @Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchIntent = getIntent();
        launchHandled = false;

        // A leftover running flag means the previous run stopped between resume and pause, so it
        // is turned into the safemode preference.
        if (AndroidUtils.GetPreferenceBool("exception", "exception", false)) {
			AndroidUtils.SavePreferenceBool("exception", "exception", false);
			AndroidUtils.SavePreferenceBool("safemode", "safemode", true);
		}

		// Any uncaught exception on any thread turns on safe mode for the next launch, then goes on
		// to the handler that was there before, which ends the app.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new java.lang.Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				AndroidUtils.SavePreferenceBool("safemode", "safemode", true);
				if (previousHandler != null) previousHandler.uncaughtException(t, e);
			}
		});

		// A second ACTION_MAIN launch into an existing task finishes at once, before
		// currentActivity, the library or the surface are touched.
		if (!isTaskRoot()) {
			final String intentAction = getIntent().getAction();
			if (intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return ;
			}
		}
		currentActivity = this;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		landscape = metrics.widthPixels > metrics.heightPixels;
        // The measured value is overwritten, so lockOrientation(true) below always requests sensor
        // landscape.
        landscape = true;
		lockOrientation(true);

		initialized = false;
		// Must load before setupSurface, whose initGame calls into native code.
		System.loadLibrary("Game");
		setupSurface();
    }

	 @Override public boolean onGenericMotionEvent(MotionEvent event) {
		if (initialized && inputHandler.onGenericMotionEvent(event))
			return true;
		return super.onGenericMotionEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sees every key press, even before initialization.
        LowProfileListener.onKeyDown(this,keyCode);
		if (initialized && inputHandler.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	 @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		// For Back only, GetForceBackeyAction picks the response: 1 sends the task to the
		// background, 2 shows the warning toast or the cannot-go-back message, and any other value
		// does nothing. The key still goes on to inputHandler afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		switch (AndroidUtils.GetForceBackeyAction()) {
		 case 1:
		 moveToBackground();
		 break;
		 case 2: String warningMessage = AndroidUtils.GetWarningMessage();
		 if (warningMessage != null && warningMessage.isEmpty() == false)
		 	AndroidUtils.ShowToastMessage(warningMessage, 300);
		 else
		 	AndroidUtils.ShowCannotGoBack();
		 break;
		 }

		if (initialized && inputHandler.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	 }

	 @Override protected void onPause() {
		 super.onPause();

		// focusLost is cleared here so the following onResume resumes the game.
		if (initialized && !paused) {	paused = true;	focusLost = false;	gameController.onPause();  }

		//If it reaches here before a crash, then there was no crash.
		AndroidUtils.SavePreferenceBool("exception", "exception", false);

		// A finishing activity stops forwarding from here on.
		if (isFinishing())
	    	initialized = false;
	 }

	 @Override protected void onResume()
	 {
		super.onResume();
		// When a focus loss caused the pause, resuming is left to onWindowFocusChanged.
		if (!focusLost)
		resumeGame();
	 }

	 @Override protected void onDestroy() {
		super.onDestroy();
		// gameController is non-null only after initGame ran, the same call that registers both
		// receivers.
		if (gameController != null) {	gameController.onDestroy();	unregisterReceiver(networkReceiver);	unregisterReceiver(batteryReceiver);  }
	 }

	 @Override public boolean onTouchEvent(MotionEvent event) {
		 if (initialized && inputHandler.onTouchEvent(event))
			 return true;
		 return super.onTouchEvent(event);
	 }

	 @Override public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Forwarded to native code whether or not setup has finished.
		JNIBridge.NotifyTrimMemory(level);
	 }

	 @Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		boolean wasProcessingFocusChanged = false;
		// Before JELLY_BEAN_MR1, focus changes also pause and resume the game;
		// wasProcessingFocusChanged keeps the Galaxy Nexus block below from resuming a second
		// time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (hasFocus) {
				if (paused) {	resumeGame();	wasProcessingFocusChanged = true;	}
			} else {
				if (initialized) {
					if (!paused) {	paused = true;	gameController.onPause();  }
					focusLost = true;
				}
			}
		}
		// On that model, the same focus handling runs on every API level; the else below pairs
		// with the inner hasFocus test.
		if (android.os.Build.MODEL.equals("Galaxy Nexus"))
		if (hasFocus) {	if (!wasProcessingFocusChanged && paused) {	resumeGame();  } }
		else {
		 if (!paused) {	paused = true;	gameController.onPause();  }
		 focusLost = true;
	 }

		if (hasFocus) {
			// Immersive mode is reapplied every time focus returns.
			LowProfileListener.ActivateImmersiveMode(this);
		}
	 }

	 @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only surfaces wider than tall reach native code; for example, 1920x1080 is passed on and
		// 1080x1920 is ignored.
		if (initialized && width > height)
			JNIBridge.NativeSurfaceChanged(holder.getSurface(), width, height);
	 }

	 @Override public void surfaceCreated(SurfaceHolder holder) {}

	 @Override public void surfaceDestroyed(SurfaceHolder holder) {
	 	if (initialized)
	 		JNIBridge.NativeSurfaceChanged(null, 0, 0);
	 }
}
