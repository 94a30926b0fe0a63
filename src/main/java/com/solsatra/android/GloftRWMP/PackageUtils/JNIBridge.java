package com.solsatra.android.GloftRWMP.PackageUtils;

import android.view.Surface;

/**
 * The native engine's entry points (library "Game", loaded by MainActivity before the first
 * call).
 */
public class JNIBridge
{
	public static native void NativeInit();

	/** A null surface of size 0x0 tells the engine its surface is gone. */
	public static native void NativeSurfaceChanged(Surface surface, int width, int height);

	public static native void NotifyTrimMemory(int level);

	public static native void NativeResume();

	public static native void NativePause();

	public static native void NativeTouchEvent(int action, int pointerId, float x, float y);

	public static native void NativeKeyDown(int keyCode);

	public static native void NativeKeyUp(int keyCode);

	public static native void NativeGenericMotionEvent(int source, int action, float x, float y);

	/** connectionType is one of SUtils.CONNECTION_*. */
	public static native void NativeNetworkStateChanged(int connectionType);

	public static native void NativeBatteryStateChanged(int percent, boolean charging);
}
