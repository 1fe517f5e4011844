/*
 * Stand-in for the phone's native layer: the sound player of
 * com.siemens.mp.media.NativePlayer. One sound plays at a time; starting one
 * ends the one before. The events go to NativePlayer.getPlayerListener():
 * STARTED when a sound starts, END_OF_MEDIA from a thread of its own when its
 * time is over. A WAV sound lasts as its header says (data size / byte rate),
 * a MIDI sound a nominal second (MIDI_MS), each times the loop count; a loop
 * count of 0 loops endlessly, with no end. Sound files are read from the
 * storage as com.siemens.mp.io.File names them: in the application's folder
 * a:/app/, unless the name has a drive (a ':'). STARTED is posted on the
 * caller's thread before playSound* returns, so it comes before any other
 * event of that sound.
 */
#include "phone.h"

#include <dirent.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MIDI_MS 1000
#define SOUND_WAVE 0
#define SOUND_MIDI 1
#define EVENT_STARTED 0
#define EVENT_END_OF_MEDIA 2

static jclass player_class;
static jmethodID get_listener;
static jmethodID event_id;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static int sounds;      /* sounds started so far */
static int playing;     /* the number of the sound that plays, 0 for none */
static char playing_name[256];

struct sound {
    int number;
    long long ms;
    char name[256];
};

/* Hands the event to NativePlayer.getPlayerListener(), when there is one. */
static void post(JNIEnv *env, int event)
{
    jobject listener = (*env)->CallStaticObjectMethod(env, player_class, get_listener);
    if (listener != NULL) {
        (*env)->CallVoidMethod(env, listener, event_id, event);
        (*env)->DeleteLocalRef(env, listener);
    }
}

static unsigned int le32(const unsigned char *p)
{
    return p[0] | p[1] << 8 | p[2] << 16 | (unsigned int) p[3] << 24;
}

/* The time of one loop in ms; -1 when the data is no sound of the type. */
static long long loop_ms(const unsigned char *d, size_t n, int type)
{
    if (type == SOUND_MIDI) {
        return n >= 4 && memcmp(d, "MThd", 4) == 0 ? MIDI_MS : -1;
    }
    if (type != SOUND_WAVE || n < 12 || memcmp(d, "RIFF", 4) != 0 || memcmp(d + 8, "WAVE", 4) != 0) {
        return -1;
    }
    unsigned int byte_rate = 0;
    for (size_t i = 12; i + 8 <= n; i += 8 + (size_t) le32(d + i + 4) + (le32(d + i + 4) & 1)) {
        if (memcmp(d + i, "fmt ", 4) == 0 && i + 20 <= n) {
            byte_rate = le32(d + i + 16);
        } else if (memcmp(d + i, "data", 4) == 0) {
            return byte_rate > 0 ? (long long) le32(d + i + 4) * 1000 / byte_rate : -1;
        }
    }
    return -1;
}

static void *wait_for_end(void *arg)
{
    struct sound *s = arg;
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += s->ms / 1000;
    until.tv_nsec += (s->ms % 1000) * 1000000;
    if (until.tv_nsec >= 1000000000) {
        until.tv_sec++;
        until.tv_nsec -= 1000000000;
    }
    int r = 0;
    pthread_mutex_lock(&lock);
    while (playing == s->number && r != ETIMEDOUT) {
        r = pthread_cond_timedwait(&changed, &lock, &until);
    }
    int ended = playing == s->number;
    if (ended) {
        playing = 0;
    }
    pthread_mutex_unlock(&lock);
    if (ended) {
        JNIEnv *env = attach_thread();
        say(env, "sound %s ended", s->name);
        post(env, EVENT_END_OF_MEDIA);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
        detach_thread();
    }
    free(s);
    return NULL;
}

static jboolean play(JNIEnv *env, const char *name, const unsigned char *d, size_t n, jint type, jint loops,
                     jint vol)
{
    const char *kind = type == SOUND_WAVE ? "wave" : type == SOUND_MIDI ? "midi" : "unknown";
    long long ms = loop_ms(d, n, type);
    if (ms < 0) {
        say(env, "cannot play sound %s: no %s data", name, kind);
        return JNI_FALSE;
    }
    struct sound *s = malloc(sizeof *s);
    s->ms = ms * loops;
    snprintf(s->name, sizeof s->name, "%s", name);
    pthread_mutex_lock(&lock);
    s->number = playing = ++sounds;
    snprintf(playing_name, sizeof playing_name, "%s", name);
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
    if (loops > 0) {
        say(env, "playing sound %s: %s, %d loop(s), volume %d, %lld ms", name, kind, loops, vol, s->ms);
    } else {
        say(env, "playing sound %s: %s, endless loop, volume %d, %lld ms a loop", name, kind, vol, ms);
    }
    post(env, EVENT_STARTED);
    pthread_t t;
    if (loops <= 0 || pthread_create(&t, NULL, wait_for_end, s) != 0) {
        free(s);
    } else {
        pthread_detach(t);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_media_NativePlayer_init(JNIEnv *env, jclass cls)
{
    player_class = (*env)->NewGlobalRef(env, cls);
    get_listener = (*env)->GetStaticMethodID(env, cls, "getPlayerListener",
                                             "()Lcom/siemens/mp/media/NativePlayerListener;");
    jclass listener = (*env)->FindClass(env, "com/siemens/mp/media/NativePlayerListener");
    event_id = (*env)->GetMethodID(env, listener, "event", "(I)V");
    (*env)->DeleteLocalRef(env, listener);
}

JNIEXPORT jboolean JNICALL
Java_com_siemens_mp_media_NativePlayer_playSoundFile(JNIEnv *env, jobject self, jstring fileName, jint type,
                                                      jint loops, jint vol)
{
    char device[512], path[1024];
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    snprintf(device, sizeof device, "%s%s", strchr(name, ':') != NULL ? "" : STORAGE_PATH, name);
    FILE *f = host_path(env, device, path, sizeof path) == 0 ? fopen(path, "rb") : NULL;
    jboolean played = JNI_FALSE;
    if (f == NULL) {
        say(env, "cannot play sound %s: %s", device, strerror(errno));
    } else {
        fseek(f, 0, SEEK_END);
        long n = ftell(f);
        unsigned char *d = malloc(n > 0 ? n : 1);
        rewind(f);
        n = (long) fread(d, 1, n, f);
        fclose(f);
        played = play(env, name, d, n, type, loops, vol);
        free(d);
    }
    (*env)->ReleaseStringUTFChars(env, fileName, name);
    return played;
}

JNIEXPORT jboolean JNICALL
Java_com_siemens_mp_media_NativePlayer_playSoundData(JNIEnv *env, jobject self, jbyteArray data, jint type,
                                                      jint loops, jint vol)
{
    char name[64];
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    snprintf(name, sizeof name, "of %d bytes", (int) n);
    jboolean played = play(env, name, (unsigned char *) d, n, type, loops, vol);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return played;
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_media_NativePlayer_deleteSoundFiles(JNIEnv *env, jobject self)
{
    static const char *kinds[] = { ".wav", ".mid", ".mmf", ".si3", ".seq" };
    char dir[1024], path[1536];
    int deleted = 0;
    host_path(env, STORAGE_PATH, dir, sizeof dir);
    DIR *d = opendir(dir);
    struct dirent *e;
    while (d != NULL && (e = readdir(d)) != NULL) {
        const char *dot = strrchr(e->d_name, '.');
        for (int i = 0; dot != NULL && i < 5; i++) {
            if (strcmp(dot, kinds[i]) == 0) {
                snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
                deleted += remove(path) == 0;
            }
        }
    }
    if (d != NULL) {
        closedir(d);
    }
    say(env, "deleted %d sound file(s) from %s", deleted, STORAGE_PATH);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_media_NativePlayer_setVolume(JNIEnv *env, jclass cls, jint level)
{
    say(env, "sound volume %d", level);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_media_NativePlayer_stopSound(JNIEnv *env, jclass cls)
{
    char name[256];
    pthread_mutex_lock(&lock);
    int was = playing;
    playing = 0;
    snprintf(name, sizeof name, "%s", playing_name);
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
    if (was) {
        say(env, "stopped sound %s", name);
    }
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_media_NativePlayer_addSoundEvent(JNIEnv *env, jclass cls, jint event)
{
    post(env, event);
}
