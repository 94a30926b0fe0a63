/*
 * Stand-in for the game's native engine (libGame.so), which is not rebuilt here.
 * It exports the JNI functions that the Java side declares native. Each one prints ONE line
 * saying what it received, e.g. "engine: NativeSurfaceChanged 1280x720", through
 * java.lang.System.out.println (so Java tests can capture it), and does nothing else.
 * A native added on the Java side gets its function here too.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, printStream);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, system);
}

/* Prints a Java string argument; null prints as "null". */
static void sayString(JNIEnv *env, const char *prefix, jstring s)
{
	if (s == NULL) { say(env, "%snull", prefix); return; }
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	say(env, "%s%s", prefix, chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

/* ---- com.solsatra.android.GloftRWMP.PackageUtils.JNIBridge ---- */

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativeInit(JNIEnv *env, jclass cls)
{ say(env, "engine: NativeInit"); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativeSurfaceChanged(JNIEnv *env, jclass cls, jobject surface, jint width, jint height)
{ say(env, "engine: NativeSurfaceChanged %dx%d", width, height); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NotifyTrimMemory(JNIEnv *env, jclass cls, jint level)
{ say(env, "engine: NotifyTrimMemory %d", level); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativeResume(JNIEnv *env, jclass cls)
{ say(env, "engine: NativeResume"); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativePause(JNIEnv *env, jclass cls)
{ say(env, "engine: NativePause"); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativeTouchEvent(JNIEnv *env, jclass cls, jint action, jint pointerId, jfloat x, jfloat y)
{ say(env, "engine: NativeTouchEvent action=%d pointer=%d %.0f,%.0f", action, pointerId, x, y); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativeKeyDown(JNIEnv *env, jclass cls, jint keyCode)
{ say(env, "engine: NativeKeyDown %d", keyCode); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativeKeyUp(JNIEnv *env, jclass cls, jint keyCode)
{ say(env, "engine: NativeKeyUp %d", keyCode); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativeGenericMotionEvent(JNIEnv *env, jclass cls, jint source, jint action, jfloat x, jfloat y)
{ say(env, "engine: NativeGenericMotionEvent source=0x%x action=%d %.2f,%.2f", source, action, x, y); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativeNetworkStateChanged(JNIEnv *env, jclass cls, jint connectionType)
{ say(env, "engine: NativeNetworkStateChanged %d", connectionType); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PackageUtils_JNIBridge_NativeBatteryStateChanged(JNIEnv *env, jclass cls, jint percent, jboolean charging)
{ say(env, "engine: NativeBatteryStateChanged %d%% %s", percent, charging ? "charging" : "not charging"); }

/* ---- com.solsatra.android2d.glot3.TrackingManager ---- */

JNIEXPORT void JNICALL Java_com_solsatra_android2d_glot3_TrackingManager_nativeTrackEvent(JNIEnv *env, jclass cls, jint eventId, jstring data)
{
	char prefix[64];
	snprintf(prefix, sizeof prefix, "engine: nativeTrackEvent %d ", eventId);
	sayString(env, prefix, data);
}

/* ---- com.solsatra.android.GloftRWMP.PushNotification.SimplifiedAndroidUtils ---- */

JNIEXPORT void JNICALL Java_com_solsatra_android_GloftRWMP_PushNotification_SimplifiedAndroidUtils_nativeSendRegistrationData(JNIEnv *env, jclass cls, jstring data)
{ sayString(env, "engine: nativeSendRegistrationData ", data); }
