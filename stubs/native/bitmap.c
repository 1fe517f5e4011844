/*
 * Stand-in for the phone's native layer: the bitmaps of
 * com.siemens.mp.lcdui.Image. A 24- or 32-bit uncompressed BMP on drive a:
 * is read (scaled, nearest neighbour) into a native image, a MIDP image is
 * written as a 24-bit BMP, and single pixels of a MIDP image are read and
 * set. Images keep their size and ARGB pixels in the fields width, height
 * and pixels. The screen size is the properties phone.screen.width and
 * phone.screen.height.
 */
#include "phone.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* An unsigned little-endian number of n bytes. */
static unsigned int get_le(const unsigned char *p, int n)
{
    unsigned int v = 0;
    for (int i = n - 1; i >= 0; i--) {
        v = v << 8 | p[i];
    }
    return v;
}

static void put_le(unsigned char *p, unsigned int v, int n)
{
    for (int i = 0; i < n; i++) {
        p[i] = v & 0xFF;
        v >>= 8;
    }
}

/* The device path of a Java string and its host path; -1 (IOException thrown) when too long. */
static int file_path(JNIEnv *env, jstring filename, char *name, char *path, size_t n)
{
    const char *c = (*env)->GetStringUTFChars(env, filename, NULL);
    snprintf(name, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, filename, c);
    if (host_path(env, name, path, n) < 0) {
        throw_new(env, "java/io/IOException", "path too long: %s", name);
        return -1;
    }
    return 0;
}

/* The size and pixels of an image; NULL (NullPointerException thrown) when there is no image. */
static jintArray image_fields(JNIEnv *env, jobject image, jint *w, jint *h)
{
    if (image == NULL) {
        throw_new(env, "java/lang/NullPointerException", "no image");
        return NULL;
    }
    jclass c = (*env)->GetObjectClass(env, image);
    *w = (*env)->GetIntField(env, image, (*env)->GetFieldID(env, c, "width", "I"));
    *h = (*env)->GetIntField(env, image, (*env)->GetFieldID(env, c, "height", "I"));
    return (jintArray) (*env)->GetObjectField(env, image, (*env)->GetFieldID(env, c, "pixels", "[I"));
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_lcdui_Image_createScaledImageFromFile(JNIEnv *env, jobject self, jstring filename,
                                                          jboolean full, jint width, jint height)
{
    char name[1024], path[1024];
    if (file_path(env, filename, name, path, sizeof path) < 0) {
        return;
    }
    struct stat st;
    FILE *f = NULL;
    if (stat(path, &st) != 0 || !S_ISREG(st.st_mode) || (f = fopen(path, "rb")) == NULL) {
        throw_new(env, "java/io/IOException", "cannot read %s", name);
        return;
    }
    long size = st.st_size;
    unsigned char *bmp = calloc(size > 54 ? size : 54, 1);
    size = fread(bmp, 1, size, f);
    fclose(f);

    int offset = get_le(bmp + 10, 4);
    int w = (int) get_le(bmp + 18, 4);
    int h = (int) get_le(bmp + 22, 4);
    int bpp = get_le(bmp + 28, 2);
    int top_down = h < 0;
    h = top_down ? -h : h;
    long stride = ((long) w * bpp / 8 + 3) & ~3L;
    if (size < 54 || bmp[0] != 'B' || bmp[1] != 'M' || get_le(bmp + 14, 4) < 40
        || (bpp != 24 && bpp != 32) || get_le(bmp + 30, 4) != 0 || w <= 0 || h <= 0
        || offset + stride * h > size) {
        free(bmp);
        throw_new(env, "java/io/IOException", "%s is not a 24- or 32-bit uncompressed BMP", name);
        return;
    }

    int tw = width > 0 ? width : w;
    int th = height > 0 ? height : h;
    if (full) {
        int sw = int_property(env, "phone.screen.width", 176);
        int sh = int_property(env, "phone.screen.height", 208);
        if ((long) sw * h <= (long) sh * w) {
            tw = sw;
            th = (int) ((long) h * sw / w);
        } else {
            th = sh;
            tw = (int) ((long) w * sh / h);
        }
        tw = tw > 0 ? tw : 1;
        th = th > 0 ? th : 1;
    }

    jintArray pixels = (*env)->NewIntArray(env, tw * th);
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int y = 0; y < th; y++) {
        int sy = (int) ((long) y * h / th);
        const unsigned char *row = bmp + offset + stride * (top_down ? sy : h - 1 - sy);
        for (int x = 0; x < tw; x++) {
            const unsigned char *p = row + (long) x * w / tw * (bpp / 8);
            px[y * tw + x] = (jint) (0xFF000000u | p[2] << 16 | p[1] << 8 | p[0]);
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    free(bmp);

    jclass c = (*env)->GetObjectClass(env, self);
    (*env)->SetIntField(env, self, (*env)->GetFieldID(env, c, "width", "I"), tw);
    (*env)->SetIntField(env, self, (*env)->GetFieldID(env, c, "height", "I"), th);
    (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, c, "pixels", "[I"), pixels);
    say(env, "reading BMP %s: %dx%d, %d bit, shown at %dx%d", name, w, h, bpp, tw, th);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_lcdui_Image_nativeWriteBmpToFile(JNIEnv *env, jclass cls, jobject image, jstring filename)
{
    char name[1024], path[1024];
    jint w, h;
    jintArray pixels = image_fields(env, image, &w, &h);
    if (pixels == NULL || file_path(env, filename, name, path, sizeof path) < 0) {
        return;
    }
    long stride = ((long) w * 3 + 3) & ~3L;
    long size = 54 + stride * h;
    unsigned char *bmp = calloc(size, 1);
    bmp[0] = 'B';
    bmp[1] = 'M';
    put_le(bmp + 2, size, 4);
    put_le(bmp + 10, 54, 4);
    put_le(bmp + 14, 40, 4);
    put_le(bmp + 18, w, 4);
    put_le(bmp + 22, h, 4);
    put_le(bmp + 26, 1, 2);
    put_le(bmp + 28, 24, 2);
    put_le(bmp + 34, stride * h, 4);
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int y = 0; y < h; y++) {
        unsigned char *row = bmp + 54 + stride * (h - 1 - y);
        for (int x = 0; x < w; x++) {
            put_le(row + 3 * x, px[y * w + x], 3);
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);

    /* The folders of the file are made, as for any file opened on the drive. */
    make_parent_dirs(path);
    FILE *f = fopen(path, "wb");
    int written = f != NULL && fwrite(bmp, 1, size, f) == (size_t) size;
    if (f != NULL && fclose(f) != 0) {
        written = 0;
    }
    free(bmp);
    if (!written) {
        throw_new(env, "java/io/IOException", "cannot write %s", name);
        return;
    }
    say(env, "writing BMP %s: %dx%d, 24 bit", name, (int) w, (int) h);
}

/* The index of pixel (x, y) of a MIDP image; -1 (exception thrown) when there is none. */
static jint pixel_index(JNIEnv *env, jobject image, jint x, jint y, jintArray *pixels)
{
    jint w, h;
    *pixels = image_fields(env, image, &w, &h);
    if (*pixels == NULL) {
        return -1;
    }
    if (x < 0 || y < 0 || x >= w || y >= h) {
        throw_new(env, "java/lang/IllegalArgumentException", "pixel (%d, %d) outside %dx%d", x, y, w, h);
        return -1;
    }
    return y * w + x;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_lcdui_Image_getPixelColor(JNIEnv *env, jclass cls, jobject image, jint x, jint y)
{
    jintArray pixels;
    jint i = pixel_index(env, image, x, y, &pixels);
    jint p = 0;
    if (i >= 0) {
        (*env)->GetIntArrayRegion(env, pixels, i, 1, &p);
    }
    return p & 0xFFFFFF;
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_lcdui_Image_setPixelColor(JNIEnv *env, jclass cls, jobject image, jint x, jint y, jint pixel)
{
    jintArray pixels;
    jint i = pixel_index(env, image, x, y, &pixels);
    if (i >= 0) {
        jint p = (jint) (0xFF000000u | (pixel & 0xFFFFFF));
        (*env)->SetIntArrayRegion(env, pixels, i, 1, &p);
    }
}
