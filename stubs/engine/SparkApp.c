/*
 * Stand-in for the game's native engine library SparkApp, which is not rebuilt here.
 * It implements each native method of the project's Java side by printing one line per call,
 * so a run shows what the engine was told.
 */
#include <jni.h>
#include <stdio.h>

#define SPARK(cls, name) JNICALL Java_org_calranor_geea_spark2_##cls##_##name

static void say(const char *what)
{
	printf("SparkApp: %s\n", what);
	fflush(stdout);
}

static void sayInt(const char *what, jint value)
{
	printf("SparkApp: %s %d\n", what, (int)value);
	fflush(stdout);
}

JNIEXPORT jboolean SPARK(NativeCrashHandler, registerForNativeCrash)(JNIEnv *env, jobject thiz) { say("registerForNativeCrash"); return JNI_TRUE; }

JNIEXPORT void SPARK(VirtualKeyboard, onSoftKeyboardKeyPressed)(JNIEnv *env, jclass cls, jint key) { sayInt("onSoftKeyboardKeyPressed", key); }
JNIEXPORT void SPARK(VirtualKeyboard, onSoftKeyboardAutoHide)(JNIEnv *env, jclass cls) { say("onSoftKeyboardAutoHide"); }
JNIEXPORT void SPARK(VirtualKeyboard, onSoftKeyboardKeyBack)(JNIEnv *env, jclass cls) { say("onSoftKeyboardKeyBack"); }

JNIEXPORT void SPARK(VideoPlayerJava, onVideoStart)(JNIEnv *env, jobject thiz) { say("onVideoStart"); }
JNIEXPORT void SPARK(VideoPlayerJava, onVideoFinish)(JNIEnv *env, jobject thiz) { say("onVideoFinish"); }
JNIEXPORT void SPARK(VideoPlayerJava, onVideoPause)(JNIEnv *env, jobject thiz) { say("onVideoPause"); }
JNIEXPORT void SPARK(VideoPlayerJava, onVideoResume)(JNIEnv *env, jobject thiz) { say("onVideoResume"); }
JNIEXPORT void SPARK(VideoPlayerJava, onQueueStart)(JNIEnv *env, jobject thiz) { say("onQueueStart"); }
JNIEXPORT void SPARK(VideoPlayerJava, onQueueFinish)(JNIEnv *env, jobject thiz) { say("onQueueFinish"); }

JNIEXPORT void SPARK(MogaController, OnModified)(JNIEnv *env, jobject thiz, jint id) { sayInt("OnModified", id); }
JNIEXPORT void SPARK(MogaController, OnConnected)(JNIEnv *env, jobject thiz, jint id) { sayInt("OnConnected", id); }
JNIEXPORT void SPARK(MogaController, OnDisconnected)(JNIEnv *env, jobject thiz, jint id) { sayInt("OnDisconnected", id); }

JNIEXPORT void JNICALL Java_ubisoft_mobile_mobileSDK_FacebookBindings_FacebookInviteCallback(JNIEnv *env, jclass cls, jint status, jstring requestId, jobject recipients)
{
	const char *id = requestId ? (*env)->GetStringUTFChars(env, requestId, NULL) : NULL;
	jstring text = NULL;
	const char *list = NULL;
	if (recipients) {
		jmethodID toString = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, recipients), "toString", "()Ljava/lang/String;");
		text = (jstring)(*env)->CallObjectMethod(env, recipients, toString);
		list = (*env)->GetStringUTFChars(env, text, NULL);
	}
	printf("SparkApp: FacebookInviteCallback %d %s %s\n", (int)status, id ? id : "null", list ? list : "null");
	fflush(stdout);
	if (id) (*env)->ReleaseStringUTFChars(env, requestId, id);
	if (list) (*env)->ReleaseStringUTFChars(env, text, list);
}

JNIEXPORT void JNICALL Java_ubisoft_mobile_mobileSDK_FacebookBindings_FacebookRequestDialogCallback(JNIEnv *env, jclass cls, jint status) { sayInt("FacebookRequestDialogCallback", status); }
