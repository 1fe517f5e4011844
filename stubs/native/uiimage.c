/*
 * Stand-in for the phone's native layer: the native image behind a MIDP image
 * (com.siemens.mp.ui.Image). Both keep their size and ARGB pixels in the
 * fields width, height and pixels; a native image shows a MIDP image by
 * sharing its pixel array.
 */
#include "phone.h"

static void copy_image(JNIEnv *env, jobject to, jobject from)
{
    jclass tc = (*env)->GetObjectClass(env, to);
    jclass fc = (*env)->GetObjectClass(env, from);
    const char *names[] = { "width", "height" };
    for (int i = 0; i < 2; i++) {
        jint v = (*env)->GetIntField(env, from, (*env)->GetFieldID(env, fc, names[i], "I"));
        (*env)->SetIntField(env, to, (*env)->GetFieldID(env, tc, names[i], "I"), v);
    }
    jobject pixels = (*env)->GetObjectField(env, from, (*env)->GetFieldID(env, fc, "pixels", "[I"));
    (*env)->SetObjectField(env, to, (*env)->GetFieldID(env, tc, "pixels", "[I"), pixels);
}

JNIEXPORT jobject JNICALL
Java_com_siemens_mp_ui_Image_getNativeImage(JNIEnv *env, jclass cls, jobject image)
{
    if (image == NULL) {
        return NULL;
    }
    jobject native = (*env)->AllocObject(env, cls);
    copy_image(env, native, image);
    return native;
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_ui_Image_setNativeImage(JNIEnv *env, jclass cls, jobject image, jobject native)
{
    copy_image(env, image, native);
}
