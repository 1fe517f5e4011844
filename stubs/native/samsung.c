/*
 * Stand-in for the phone's native layer: Samsung's backlight, vibration and
 * audio clips (com.samsung.util). The device has one audio channel: the clip
 * that plays there, or is paused, is kept with its bytes, loop and volume.
 * A named clip is read from the MIDlet's JAR, i.e. the class path.
 */
#include "phone.h"

#include <stdio.h>

static jobject channel_clip;    /* global ref of the clip on the channel, or NULL */
static char channel_name[256];
static int channel_paused;

/* Whether the clip is the one on the channel. */
static int on_channel(JNIEnv *env, jobject clip)
{
    return channel_clip != NULL && (*env)->IsSameObject(env, channel_clip, clip);
}

static void leave_channel(JNIEnv *env)
{
    (*env)->DeleteGlobalRef(env, channel_clip);
    channel_clip = NULL;
}

JNIEXPORT void JNICALL
Java_com_samsung_util_LCDLight_on(JNIEnv *env, jclass cls, jint duration)
{
    say(env, "backlight on for %d ms", duration);
}

JNIEXPORT void JNICALL
Java_com_samsung_util_LCDLight_off(JNIEnv *env, jclass cls)
{
    say(env, "backlight off");
}

JNIEXPORT jboolean JNICALL
Java_com_samsung_util_LCDLight_isSupported(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_samsung_util_Vibration_startVibration(JNIEnv *env, jclass cls, jint duration, jint strength)
{
    say(env, "vibrating %d ms at strength %d", duration, strength);
}

JNIEXPORT void JNICALL
Java_com_samsung_util_Vibration_stopVibration(JNIEnv *env, jclass cls)
{
    say(env, "vibration stopped");
}

JNIEXPORT jboolean JNICALL
Java_com_samsung_util_Vibration_isSupportedbyDevice(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_samsung_util_AudioClip_isSupportedbyDevice(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL
Java_com_samsung_util_AudioClip_loadAudioClip(JNIEnv *env, jobject this, jstring path)
{
    jclass clipClass = (*env)->GetObjectClass(env, this);
    jclass classClass = (*env)->GetObjectClass(env, clipClass);
    jmethodID getLoader = (*env)->GetMethodID(env, classClass, "getClassLoader",
                                              "()Ljava/lang/ClassLoader;");
    jobject loader = (*env)->CallObjectMethod(env, clipClass, getLoader);
    jclass loaderClass = (*env)->GetObjectClass(env, loader);
    jmethodID getStream = (*env)->GetMethodID(env, loaderClass, "getResourceAsStream",
                                              "(Ljava/lang/String;)Ljava/io/InputStream;");
    /* a JAR name "/x.wav" is the loader's "x.wav" */
    const char *c = (*env)->GetStringUTFChars(env, path, NULL);
    jstring name = (*env)->NewStringUTF(env, c[0] == '/' ? c + 1 : c);
    jobject in = (*env)->CallObjectMethod(env, loader, getStream, name);
    if (in == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "no audio clip %s", c);
        (*env)->ReleaseStringUTFChars(env, path, c);
        return NULL;
    }
    (*env)->ReleaseStringUTFChars(env, path, c);
    jclass inClass = (*env)->GetObjectClass(env, in);
    jbyteArray bytes = (*env)->CallObjectMethod(env, in,
        (*env)->GetMethodID(env, inClass, "readAllBytes", "()[B"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, inClass, "close", "()V"));
    return bytes;
}

JNIEXPORT void JNICALL
Java_com_samsung_util_AudioClip_playAudioClip(JNIEnv *env, jobject this, jbyteArray buffer,
                                              jint loop, jint volume, jstring fName)
{
    leave_channel(env);
    channel_clip = (*env)->NewGlobalRef(env, this);
    channel_paused = 0;
    channel_name[0] = 0;
    if (fName != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, fName, NULL);
        snprintf(channel_name, sizeof channel_name, " %s", c);
        (*env)->ReleaseStringUTFChars(env, fName, c);
    }
    say(env, "playing audio clip%s: %d bytes, loop %d, volume %d", channel_name,
        (*env)->GetArrayLength(env, buffer), loop, volume);
}

JNIEXPORT void JNICALL
Java_com_samsung_util_AudioClip_pauseAudioClip(JNIEnv *env, jobject this)
{
    if (on_channel(env, this) && !channel_paused) {
        channel_paused = 1;
        say(env, "audio clip%s paused", channel_name);
    } else {
        say(env, "audio clip not playing, nothing to pause");
    }
}

JNIEXPORT void JNICALL
Java_com_samsung_util_AudioClip_resumeAudioClip(JNIEnv *env, jobject this)
{
    if (on_channel(env, this) && channel_paused) {
        channel_paused = 0;
        say(env, "audio clip%s resumed", channel_name);
    } else {
        say(env, "audio clip not paused, nothing to resume");
    }
}

JNIEXPORT void JNICALL
Java_com_samsung_util_AudioClip_stopAudioClip(JNIEnv *env, jobject this, jstring fName)
{
    if (on_channel(env, this)) {
        say(env, "audio clip%s stopped", channel_name);
        leave_channel(env);
    } else {
        say(env, "audio clip not playing, nothing to stop");
    }
}
