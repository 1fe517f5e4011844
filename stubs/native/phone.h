/*
 * Stand-in for the phone's native layer: what every part of it shares.
 * The device's answers are said on System.out, so that what the hardware
 * would do can be read; its settings are system properties.
 */
#ifndef PHONE_H
#define PHONE_H

#include <jni.h>
#include <stddef.h>

extern JavaVM *phone_vm;

/* Says a line on System.out, as the device would show or do it. */
void say(JNIEnv *env, const char *fmt, ...);

/* Throws a new exception of the class (e.g. "java/io/IOException"). */
void throw_new(JNIEnv *env, const char *cls, const char *fmt, ...);

/* A system property, or def when it is not set. */
void property(JNIEnv *env, const char *key, const char *def, char *out, size_t n);
int int_property(JNIEnv *env, const char *key, int def);

/* The user's answer to a confirmation request: the property phone.confirm ("yes" unless "no"). */
int user_allows(JNIEnv *env, const char *what);

/* The application's own folder on drive a: (com.siemens.mp.io.File's storage path). */
#define STORAGE_PATH "a:/app/"

/* Maps a device path ("a:/x", "a:\x") to the host folder of drive a: (property phone.drive.a). */
int host_path(JNIEnv *env, const char *device_path, char *out, size_t n);

/* Creates the folders that a host path lies in, like mkdir -p of its folder. */
void make_parent_dirs(char *path);

/* The JNIEnv of a thread that the stand-in started. */
JNIEnv *attach_thread(void);
void detach_thread(void);

/* Milliseconds of a monotonic clock. */
long long now_ms(void);

#endif
