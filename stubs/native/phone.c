/*
 * Stand-in for the phone's native layer: the parts that all the others use.
 */
#include "phone.h"

#include <errno.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

JavaVM *phone_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    phone_vm = vm;
    return JNI_VERSION_1_6;
}

void say(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outId = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outId);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

void throw_new(JNIEnv *env, const char *cls, const char *fmt, ...)
{
    char msg[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

void property(JNIEnv *env, const char *key, const char *def, char *out, size_t n)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, system, get, k);
    if (v == NULL) {
        snprintf(out, n, "%s", def);
    } else {
        const char *c = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(out, n, "%s", c);
        (*env)->ReleaseStringUTFChars(env, v, c);
        (*env)->DeleteLocalRef(env, v);
    }
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, system);
}

int int_property(JNIEnv *env, const char *key, int def)
{
    char v[64];
    int i;
    property(env, key, "", v, sizeof v);
    return sscanf(v, "%d", &i) == 1 ? i : def;
}

int user_allows(JNIEnv *env, const char *what)
{
    char answer[16];
    property(env, "phone.confirm", "yes", answer, sizeof answer);
    int yes = strcmp(answer, "no") != 0;
    say(env, "asking the user: %s? %s", what, yes ? "yes" : "no");
    return yes;
}

void make_parent_dirs(char *path)
{
    for (char *p = path + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(path, 0755);
            *p = '/';
        }
    }
}

int host_path(JNIEnv *env, const char *device_path, char *out, size_t n)
{
    char root[512];
    char tmp[512];
    property(env, "java.io.tmpdir", "/tmp", tmp, sizeof tmp);
    strncat(tmp, "/phone-drive-a", sizeof tmp - strlen(tmp) - 1);
    property(env, "phone.drive.a", tmp, root, sizeof root);
    make_parent_dirs(root);
    mkdir(root, 0755);
    const char *rest = device_path;
    if ((rest[0] == 'a' || rest[0] == 'A') && rest[1] == ':') {
        rest += 2;
    }
    while (*rest == '/' || *rest == '\\') {
        rest++;
    }
    if ((size_t) snprintf(out, n, "%s/%s", root, rest) >= n) {
        return -1;
    }
    for (char *p = out + strlen(root); *p; p++) {
        if (*p == '\\') {
            *p = '/';
        }
    }
    return 0;
}

JNIEnv *attach_thread(void)
{
    JNIEnv *env;
    (*phone_vm)->AttachCurrentThreadAsDaemon(phone_vm, (void **) &env, NULL);
    return env;
}

void detach_thread(void)
{
    (*phone_vm)->DetachCurrentThread(phone_vm);
}

long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}
