package com.solsatra.android.GloftRWMP.PackageUtils.control;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GloftRWMP.PackageUtils.JNIBridge;

/**
 * Hands touches, keys and generic motion (joystick, mouse) to the engine. Volume keys are also
 * left to the system, so they keep changing the volume.
 */
public class InputHandler
{
	/** Every pointer on a move; the pointer that changed on any other action. */
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < event.getPointerCount(); i++)
				JNIBridge.NativeTouchEvent(action, event.getPointerId(i), event.getX(i), event.getY(i));
		} else {
			int i = event.getActionIndex();
			JNIBridge.NativeTouchEvent(action, event.getPointerId(i), event.getX(i), event.getY(i));
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		JNIBridge.NativeKeyDown(keyCode);
		return !isVolumeKey(keyCode);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		JNIBridge.NativeKeyUp(keyCode);
		return !isVolumeKey(keyCode);
	}

	public boolean onGenericMotionEvent(MotionEvent event)
	{
		JNIBridge.NativeGenericMotionEvent(event.getSource(), event.getActionMasked(), event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
		return true;
	}

	private static boolean isVolumeKey(int keyCode)
	{
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
	}
}
