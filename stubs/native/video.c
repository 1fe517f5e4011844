/*
 * Stand-in for the phone's native layer: the native video player behind
 * com.sun.mmedia.VideoPlayer2. Each player, keyed by the Java's instance int,
 * takes the media bytes on a loopback socket, reads size, frame rate and frame
 * count from the MPEG-1 video stream, and runs a clock (scaled by the rate)
 * that sends END_OF_MEDIA and STOPPED_AT_TIME back on the same socket as an
 * int code and a long media time in microseconds, big-endian. Times named
 * ...MilliSeconds take and give milliseconds.
 */
#include "phone.h"

#include <arpa/inet.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define END_OF_MEDIA     -1
#define STOPPED_AT_TIME  -2
#define NO_STOP          INT64_MAX
#define NORMAL_RATE      100000
#define MIN_RATE         25000
#define MAX_RATE         400000

typedef struct player {
    int instance;
    int server;             /* listening socket */
    int conn;               /* the Java's connection: media bytes in, events out */
    pthread_t thread;
    long long length;       /* bytes to take; INT64_MAX until the stream's end */
    unsigned char *data;
    long long size;
    int loaded;             /* all the bytes are in */
    int closing;
    int realized;
    int width, height;
    int fps;                /* frames per 1000 s */
    int frames;
    int started;
    long long media_us;     /* media time when last anchored */
    long long anchor_ms;    /* clock time of that anchor, while started */
    long long stop_us;
    int rate;
    int level, muted;
    struct player *next;
} player;

static player *players;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed;
static pthread_once_t once = PTHREAD_ONCE_INIT;

static void init_cond(void)
{
    pthread_condattr_t a;
    pthread_condattr_init(&a);
    pthread_condattr_setclock(&a, CLOCK_MONOTONIC);
    pthread_cond_init(&changed, &a);
}

static player *find(int instance)
{
    player *p = players;
    while (p != NULL && p->instance != instance) {
        p = p->next;
    }
    return p;
}

static long long duration_us(player *p)
{
    return p->frames * 1000000000LL / p->fps;
}

/* Media time of the first moment of a frame, in whole milliseconds (rounded up). */
static long long frame_ms(player *p, int frame)
{
    return (frame * 1000000LL + p->fps - 1) / p->fps;
}

static int frame_at(player *p, long long us)
{
    long long f = us * p->fps / 1000000000LL;
    return f < p->frames ? (int) f : p->frames - 1;
}

static long long media_us(player *p)
{
    long long t = p->media_us;
    if (p->started) {
        t += (now_ms() - p->anchor_ms) * 1000 * p->rate / NORMAL_RATE;
        if (t > duration_us(p)) {
            t = duration_us(p);
        }
    }
    return t;
}

/* Moves the media time; a running clock goes on from there. Call with the lock. */
static void set_media_us(player *p, long long us)
{
    p->media_us = us;
    p->anchor_ms = now_ms();
    pthread_cond_broadcast(&changed);
}

static void send_event(int fd, int code, long long us)
{
    unsigned char e[12];
    for (int i = 0; i < 4; i++) {
        e[i] = (unsigned char) (code >> (24 - 8 * i));
    }
    for (int i = 0; i < 8; i++) {
        e[4 + i] = (unsigned char) (us >> (56 - 8 * i));
    }
    send(fd, e, sizeof e, MSG_NOSIGNAL);
}

/* Reads the sequence header and counts the pictures; 0 if this is no MPEG-1 video. */
static int parse(player *p)
{
    static const int rates[] = { 0, 23976, 24000, 25000, 29970, 30000, 50000, 59940, 60000 };
    unsigned char *d = p->data;
    p->width = 0;
    p->frames = 0;
    for (long long i = 0; i + 3 < p->size; i++) {
        if (d[i] != 0 || d[i + 1] != 0 || d[i + 2] != 1) {
            continue;
        }
        if (d[i + 3] == 0xB3 && p->width == 0 && i + 7 < p->size) {
            int code = d[i + 7] & 15;
            p->width = d[i + 4] << 4 | d[i + 5] >> 4;
            p->height = (d[i + 5] & 15) << 8 | d[i + 6];
            p->fps = code < 9 ? rates[code] : 0;
        } else if (d[i + 3] == 0x00 && p->width != 0) {
            p->frames++;
        }
    }
    return p->width > 0 && p->height > 0 && p->fps > 0;
}

/* Takes the media bytes, then runs the player's clock until it is closed. */
static void *run(void *arg)
{
    player *p = arg;
    int fd = accept(p->server, NULL, NULL);
    unsigned char buf[8192];
    long long got = 0;
    pthread_mutex_lock(&lock);
    p->conn = fd;
    if (p->closing && fd >= 0) {
        shutdown(fd, SHUT_RDWR);
    }
    pthread_mutex_unlock(&lock);
    while (fd >= 0 && got < p->length) {
        long long want = p->length - got < (long long) sizeof buf ? p->length - got : (long long) sizeof buf;
        ssize_t n = recv(fd, buf, want, 0);
        if (n <= 0) {
            break;
        }
        pthread_mutex_lock(&lock);
        p->data = realloc(p->data, p->size + n);
        memcpy(p->data + p->size, buf, n);
        p->size += n;
        pthread_mutex_unlock(&lock);
        got += n;
    }
    pthread_mutex_lock(&lock);
    p->loaded = 1;
    pthread_cond_broadcast(&changed);
    while (!p->closing) {
        if (!p->started) {
            pthread_cond_wait(&changed, &lock);
            continue;
        }
        long long now = media_us(p);
        long long end = duration_us(p);
        long long until = p->stop_us < end ? p->stop_us : end;
        if (now < until) {
            long long wake_ms = p->anchor_ms
                    + ((until - p->media_us) * NORMAL_RATE / p->rate + 999) / 1000;
            struct timespec ts = { wake_ms / 1000, (wake_ms % 1000) * 1000000 };
            pthread_cond_timedwait(&changed, &lock, &ts);
            continue;
        }
        int code = END_OF_MEDIA;
        if (p->stop_us < end) {
            code = STOPPED_AT_TIME;
            if (p->media_us <= p->stop_us) {
                now = p->stop_us;
            }
            p->stop_us = NO_STOP;
        }
        p->started = 0;
        p->media_us = now;
        pthread_mutex_unlock(&lock);
        send_event(fd, code, now);
        pthread_mutex_lock(&lock);
    }
    pthread_mutex_unlock(&lock);
    return NULL;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nOpen(JNIEnv *env, jobject self, jint instance,
                                       jstring contentType, jlong contentLength, jint bufferSize)
{
    pthread_once(&once, init_cond);
    struct sockaddr_in a;
    socklen_t n = sizeof a;
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    int s = socket(AF_INET, SOCK_STREAM, 0);
    if (s < 0 || bind(s, (struct sockaddr *) &a, sizeof a) != 0 || listen(s, 1) != 0
            || getsockname(s, (struct sockaddr *) &a, &n) != 0) {
        if (s >= 0) {
            close(s);
        }
        return -1;
    }
    player *p = calloc(1, sizeof *p);
    p->instance = instance;
    p->server = s;
    p->conn = -1;
    p->length = contentLength;
    p->stop_us = NO_STOP;
    p->rate = NORMAL_RATE;
    p->level = 100;
    pthread_mutex_lock(&lock);
    p->next = players;
    players = p;
    pthread_mutex_unlock(&lock);
    pthread_create(&p->thread, NULL, run, p);
    return ntohs(a.sin_port);
}

JNIEXPORT jboolean JNICALL
Java_com_sun_mmedia_VideoPlayer2_nInit(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    int ok = find(instance) != NULL;
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_sun_mmedia_VideoPlayer2_nRealize(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    while (p != NULL && !p->loaded) {
        pthread_cond_wait(&changed, &lock);
    }
    int ok = p != NULL && parse(p);
    if (ok) {
        p->realized = 1;
    }
    pthread_mutex_unlock(&lock);
    if (ok) {
        say(env, "video %d: MPEG-1 %dx%d, %d.%03d frames/s, %d frames", instance,
            p->width, p->height, p->fps / 1000, p->fps % 1000, p->frames);
    }
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_sun_mmedia_VideoPlayer2_nPrefetch(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int ok = p != NULL && p->realized;
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_sun_mmedia_VideoPlayer2_nStart(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    long long t = 0;
    int rate = 0;
    if (p != NULL && p->realized) {
        p->started = 1;
        t = p->media_us;
        rate = p->rate;
        set_media_us(p, t);
    }
    pthread_mutex_unlock(&lock);
    if (rate == 0) {
        return JNI_FALSE;
    }
    say(env, "video %d playing from %lld us at rate %d", instance, t, rate);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_sun_mmedia_VideoPlayer2_nStop(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    long long t = -1;
    if (p != NULL && p->realized) {
        t = media_us(p);
        p->started = 0;
        set_media_us(p, t);
    }
    pthread_mutex_unlock(&lock);
    if (t < 0) {
        return JNI_FALSE;
    }
    say(env, "video %d stopped at %lld us", instance, t);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_sun_mmedia_VideoPlayer2_nDeallocate(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    int ok = find(instance) != NULL;
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_sun_mmedia_VideoPlayer2_nClose(JNIEnv *env, jobject self, jint instance, jlong dataSource)
{
    pthread_mutex_lock(&lock);
    player **link = &players;
    while (*link != NULL && (*link)->instance != instance) {
        link = &(*link)->next;
    }
    player *p = *link;
    if (p == NULL) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    *link = p->next;
    p->closing = 1;
    shutdown(p->server, SHUT_RDWR);
    if (p->conn >= 0) {
        shutdown(p->conn, SHUT_RDWR);
    }
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
    pthread_join(p->thread, NULL);
    close(p->server);
    if (p->conn >= 0) {
        close(p->conn);
    }
    free(p->data);
    free(p);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetMediaTimeMilliSeconds(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int ms = p != NULL && p->realized ? (int) (media_us(p) / 1000) : -1;
    pthread_mutex_unlock(&lock);
    return ms;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nSetMediaTimeMilliSeconds(JNIEnv *env, jobject self,
                                                           jint instance, jlong time_ms)
{
    long long us = time_ms * 1000;
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int ms = -1;
    if (p != NULL && p->realized) {
        set_media_us(p, us < duration_us(p) ? us : duration_us(p));
        ms = (int) (p->media_us / 1000);
    }
    pthread_mutex_unlock(&lock);
    return ms;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetDurationMilliSeconds(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int ms = p != NULL && p->realized ? (int) (duration_us(p) / 1000) : -1;
    pthread_mutex_unlock(&lock);
    return ms;
}

JNIEXPORT void JNICALL
Java_com_sun_mmedia_VideoPlayer2_nSetStopTime(JNIEnv *env, jobject self, jint instance, jlong us)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    if (p != NULL) {
        p->stop_us = us;
        pthread_cond_broadcast(&changed);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nSetRate(JNIEnv *env, jobject self, jint instance, jint rate)
{
    rate = rate < MIN_RATE ? MIN_RATE : rate > MAX_RATE ? MAX_RATE : rate;
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    if (p != NULL) {
        set_media_us(p, media_us(p));
        p->rate = rate;
    }
    pthread_mutex_unlock(&lock);
    return p != NULL ? rate : -1;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetRate(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int rate = p != NULL ? p->rate : -1;
    pthread_mutex_unlock(&lock);
    return rate;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetMaxRate(JNIEnv *env, jobject self, jint instance)
{
    return MAX_RATE;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetMinRate(JNIEnv *env, jobject self, jint instance)
{
    return MIN_RATE;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nSeek(JNIEnv *env, jobject self, jint instance, jint frame)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    if (p != NULL && p->realized) {
        frame = frame < 0 ? 0 : frame >= p->frames ? p->frames - 1 : frame;
        set_media_us(p, frame_ms(p, frame) * 1000);
    } else {
        frame = -1;
    }
    pthread_mutex_unlock(&lock);
    return frame;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nSkip(JNIEnv *env, jobject self, jint instance, jint frames)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int skipped = 0;
    if (p != NULL && p->realized) {
        int from = frame_at(p, media_us(p));
        int to = from + frames;
        to = to < 0 ? 0 : to >= p->frames ? p->frames - 1 : to;
        set_media_us(p, frame_ms(p, to) * 1000);
        skipped = to - from;
    }
    pthread_mutex_unlock(&lock);
    return skipped;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nMapFrameToTimeMilliSec(JNIEnv *env, jobject self,
                                                         jint instance, jint frame)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int ms = p != NULL && p->realized && frame < p->frames ? (int) frame_ms(p, frame) : -1;
    pthread_mutex_unlock(&lock);
    return ms;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nMapTimeToFrame(JNIEnv *env, jobject self, jint instance, jlong us)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int frame = p != NULL && p->realized && us <= duration_us(p) ? frame_at(p, us) : -1;
    pthread_mutex_unlock(&lock);
    return frame;
}

JNIEXPORT void JNICALL
Java_com_sun_mmedia_VideoPlayer2_nSetMute(JNIEnv *env, jobject self, jint instance, jboolean mute)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    if (p != NULL) {
        p->muted = mute;
    }
    pthread_mutex_unlock(&lock);
    if (p != NULL) {
        say(env, "video %d sound %s", instance, mute ? "muted" : "on");
    }
}

JNIEXPORT jboolean JNICALL
Java_com_sun_mmedia_VideoPlayer2_nIsMuted(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int muted = p != NULL && p->muted;
    pthread_mutex_unlock(&lock);
    return muted;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nSetLevel(JNIEnv *env, jobject self, jint instance, jint level)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    if (p != NULL) {
        p->level = level;
    }
    pthread_mutex_unlock(&lock);
    if (p == NULL) {
        return -1;
    }
    say(env, "video %d volume %d", instance, level);
    return level;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetLevel(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int level = p != NULL ? p->level : -1;
    pthread_mutex_unlock(&lock);
    return level;
}

JNIEXPORT jboolean JNICALL
Java_com_sun_mmedia_VideoPlayer2_nInitDisplayMode(JNIEnv *env, jobject self, jint instance,
                                                  jint mode, jstring name)
{
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    say(env, "video %d shown in mode %d on %s", instance, mode, n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_sun_mmedia_VideoPlayer2_nSetVisible(JNIEnv *env, jobject self, jint instance, jboolean v)
{
    say(env, "video %d %s", instance, v ? "visible" : "hidden");
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nSetBounds(JNIEnv *env, jobject self, jint instance,
                                            jint sx, jint sy, jint sw, jint sh,
                                            jint dx, jint dy, jint dw, jint dh)
{
    say(env, "video %d source %d,%d %dx%d shown at %d,%d %dx%d", instance,
        sx, sy, sw, sh, dx, dy, dw, dh);
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetWidth(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int w = p != NULL ? p->width : 0;
    pthread_mutex_unlock(&lock);
    return w;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetHeight(JNIEnv *env, jobject self, jint instance)
{
    pthread_mutex_lock(&lock);
    player *p = find(instance);
    int h = p != NULL ? p->height : 0;
    pthread_mutex_unlock(&lock);
    return h;
}

static uint32_t crc(uint32_t c, const unsigned char *b, size_t n)
{
    c = ~c;
    while (n--) {
        c ^= *b++;
        for (int k = 0; k < 8; k++) {
            c = c & 1 ? 0xEDB88320 ^ (c >> 1) : c >> 1;
        }
    }
    return ~c;
}

static unsigned char *put32(unsigned char *b, uint32_t v)
{
    b[0] = v >> 24;
    b[1] = v >> 16;
    b[2] = v >> 8;
    b[3] = v;
    return b + 4;
}

/* Ends a PNG chunk whose type starts at start: its CRC. */
static unsigned char *end_chunk(unsigned char *start, unsigned char *end)
{
    return put32(end, crc(0, start, end - start));
}

/*
 * A black frame: format 0 as 4-byte pixels, format 1 as a PNG whose rows
 * are stored uncompressed (63 bytes of header and trailer, 3 bytes a pixel
 * and 6 a row).
 */
JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetSnapshot(JNIEnv *env, jobject self, jint instance,
                                              jint w, jint h, jint format, jbyteArray bytes)
{
    jsize n = (*env)->GetArrayLength(env, bytes);
    int len = format == 0 ? w * h * 4 : 63 + (w * 3 + 6) * h;
    if (w <= 0 || h <= 0 || len > n) {
        return 0;
    }
    unsigned char *out = calloc(len, 1);
    if (format != 0) {
        int row = w * 3 + 1;
        uint32_t s1 = 1, s2 = 0;
        unsigned char *b = out, *c;
        memcpy(b, "\x89PNG\r\n\x1a\n", 8);
        b = put32(b + 8, 13);
        c = b;
        memcpy(b, "IHDR", 4);
        b = put32(b + 4, w);
        b = put32(b, h);
        memcpy(b, "\x08\x02\x00\x00\x00", 5);
        b = end_chunk(c, b + 5);
        b = put32(b, 2 + (row + 5) * h + 4);
        c = b;
        memcpy(b, "IDAT\x78\x01", 6);
        b += 6;
        for (int y = 0; y < h; y++) {
            b[0] = y == h - 1;
            b[1] = row;
            b[2] = row >> 8;
            b[3] = ~row;
            b[4] = ~row >> 8;
            b += 5 + row;
            s2 = (s2 + s1 * row) % 65521;
        }
        b = end_chunk(c, put32(b, s2 << 16 | s1));
        b = put32(b, 0);
        memcpy(b, "IEND", 4);
        end_chunk(b, b + 4);
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (jbyte *) out);
    free(out);
    say(env, "video %d snapshot: %d bytes", instance, len);
    return len;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetScreenWidth(JNIEnv *env, jobject self)
{
    return int_property(env, "phone.screen.width", 176);
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetScreenHeight(JNIEnv *env, jobject self)
{
    return int_property(env, "phone.screen.height", 208);
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetScreenOffsetX(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetScreenOffsetY(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetDisplayWidth(JNIEnv *env, jobject self)
{
    return int_property(env, "phone.screen.width", 176);
}

JNIEXPORT jint JNICALL
Java_com_sun_mmedia_VideoPlayer2_nGetDisplayHeight(JNIEnv *env, jobject self)
{
    return int_property(env, "phone.screen.height", 208);
}
