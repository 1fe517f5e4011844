/*
 * Stand-in for the phone's native layer: the file system of
 * com.siemens.mp.io.File and the user's confirmation requests of
 * com.siemens.mp.misc.Security. Drive a: is a host folder (phone.drive.a);
 * the application's own folder on it is a:/app/. A failing host call gives
 * IOException.
 */
#include "phone.h"

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>

#define MAX_DIRS 64

/* The folders that the user allowed. */
static char allowed[MAX_DIRS][256];
static int allowed_count;

/* The host path of a device path given as a Java string; -1 (IOException thrown) when too long. */
static int java_path(JNIEnv *env, jstring name, char *out, size_t n)
{
    const char *c = (*env)->GetStringUTFChars(env, name, NULL);
    int r = host_path(env, c, out, n);
    if (r < 0) {
        throw_new(env, "java/io/IOException", "path too long: %s", c);
    }
    (*env)->ReleaseStringUTFChars(env, name, c);
    return r;
}

static jint io_error(JNIEnv *env, const char *what, const char *path)
{
    throw_new(env, "java/io/IOException", "%s %s: %s", what, path, strerror(errno));
    return -1;
}

/* Whether off and len are outside the array (ArrayIndexOutOfBoundsException thrown). */
static int out_of_range(JNIEnv *env, jbyteArray b, jint off, jint len)
{
    if (off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, b)) {
        throw_new(env, "java/lang/ArrayIndexOutOfBoundsException", "off %d len %d", off, len);
        return 1;
    }
    return 0;
}

static jint open_file(JNIEnv *env, jstring fname)
{
    char path[1024];
    if (java_path(env, fname, path, sizeof path) < 0) {
        return -1;
    }
    make_parent_dirs(path);
    int fd = open(path, O_RDWR | O_CREAT, 0644);
    return fd < 0 ? io_error(env, "cannot open", path) : fd;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysOpen(JNIEnv *env, jobject self, jstring fname)
{
    return open_file(env, fname);
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysDebugOpen(JNIEnv *env, jclass cls, jstring fname)
{
    return open_file(env, fname);
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysExists(JNIEnv *env, jclass cls, jstring fname)
{
    char path[1024];
    struct stat st;
    if (java_path(env, fname, path, sizeof path) < 0) {
        return -1;
    }
    return stat(path, &st) == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysClose(JNIEnv *env, jclass cls, jint fd)
{
    return close(fd) < 0 ? io_error(env, "cannot close", "file") : 0;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysRead(JNIEnv *env, jclass cls, jint fd, jbyteArray b, jint off, jint len)
{
    if (out_of_range(env, b, off, len)) {
        return -1;
    }
    char *buf = malloc(len + 1);
    ssize_t n = read(fd, buf, len);
    if (n > 0) {
        (*env)->SetByteArrayRegion(env, b, off, n, (jbyte *) buf);
    }
    free(buf);
    return n < 0 ? io_error(env, "cannot read", "file") : (jint) n;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysWrite(JNIEnv *env, jclass cls, jint fd, jbyteArray b, jint off, jint len)
{
    if (out_of_range(env, b, off, len)) {
        return -1;
    }
    char *buf = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, b, off, len, (jbyte *) buf);
    ssize_t n = write(fd, buf, len);
    free(buf);
    return n < 0 ? io_error(env, "cannot write", "file") : (jint) n;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysSeek(JNIEnv *env, jclass cls, jint fd, jint pos)
{
    off_t r = lseek(fd, pos, SEEK_SET);
    return r < 0 ? io_error(env, "cannot seek in", "file") : (jint) r;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysLength(JNIEnv *env, jclass cls, jint fd)
{
    struct stat st;
    return fstat(fd, &st) < 0 ? io_error(env, "no length of", "file") : (jint) st.st_size;
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_io_File_truncate(JNIEnv *env, jclass cls, jint fd, jint length)
{
    if (ftruncate(fd, length) < 0) {
        io_error(env, "cannot truncate", "file");
    }
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysDelete(JNIEnv *env, jclass cls, jstring fname)
{
    char path[1024];
    if (java_path(env, fname, path, sizeof path) < 0) {
        return -1;
    }
    return remove(path) < 0 ? io_error(env, "cannot delete", path) : 0;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysRename(JNIEnv *env, jclass cls, jstring src, jstring dst)
{
    char from[1024], to[1024];
    if (java_path(env, src, from, sizeof from) < 0 || java_path(env, dst, to, sizeof to) < 0) {
        return -1;
    }
    return rename(from, to) < 0 ? io_error(env, "cannot rename", from) : 0;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_sysCopy(JNIEnv *env, jclass cls, jstring src, jstring dst)
{
    char from[1024], to[1024], buf[8192];
    if (java_path(env, src, from, sizeof from) < 0 || java_path(env, dst, to, sizeof to) < 0) {
        return -1;
    }
    int in = open(from, O_RDONLY);
    if (in < 0) {
        return io_error(env, "cannot copy", from);
    }
    int out = open(to, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (out < 0) {
        close(in);
        return io_error(env, "cannot copy to", to);
    }
    ssize_t n;
    while ((n = read(in, buf, sizeof buf)) > 0 && write(out, buf, n) == n) {
    }
    close(in);
    close(out);
    return n != 0 ? io_error(env, "cannot copy", from) : 0;
}

JNIEXPORT jboolean JNICALL
Java_com_siemens_mp_io_File_sysIsDirectory(JNIEnv *env, jclass cls, jstring fname)
{
    char path[1024];
    struct stat st;
    return java_path(env, fname, path, sizeof path) == 0 && stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

static int by_name(const void *a, const void *b)
{
    return strcmp(*(char *const *) a, *(char *const *) b);
}

JNIEXPORT jobjectArray JNICALL
Java_com_siemens_mp_io_File_sysList(JNIEnv *env, jclass cls, jstring fname)
{
    char path[1024];
    if (java_path(env, fname, path, sizeof path) < 0) {
        return NULL;
    }
    DIR *dir = opendir(path);
    if (dir == NULL) {
        io_error(env, "cannot list", path);
        return NULL;
    }
    char *names[1024];
    int count = 0;
    struct dirent *e;
    while ((e = readdir(dir)) != NULL && count < 1024) {
        if (strcmp(e->d_name, ".") != 0 && strcmp(e->d_name, "..") != 0) {
            names[count++] = strdup(e->d_name);
        }
    }
    closedir(dir);
    qsort(names, count, sizeof names[0], by_name);
    jobjectArray list = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        jstring s = (*env)->NewStringUTF(env, names[i]);
        (*env)->SetObjectArrayElement(env, list, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(names[i]);
    }
    return list;
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_io_File_spaceAvailable(JNIEnv *env, jclass cls)
{
    char root[1024];
    struct statvfs fs;
    host_path(env, "a:", root, sizeof root);
    if (statvfs(root, &fs) < 0) {
        return io_error(env, "no free space of", root);
    }
    unsigned long long space = (unsigned long long) fs.f_bavail * fs.f_frsize;
    return space > INT_MAX ? INT_MAX : (jint) space;
}

JNIEXPORT jstring JNICALL
Java_com_siemens_mp_io_File_getStoragePath(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, STORAGE_PATH);
}

JNIEXPORT jboolean JNICALL
Java_com_siemens_mp_io_File_isAccessible(JNIEnv *env, jclass cls, jstring dir)
{
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    int found = 0;
    for (int i = 0; i < allowed_count && !found; i++) {
        found = strcmp(allowed[i], d) == 0;
    }
    (*env)->ReleaseStringUTFChars(env, dir, d);
    return found;
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_io_File_storeDirEntry(JNIEnv *env, jclass cls, jstring dir, jobject mem)
{
    if (allowed_count < MAX_DIRS) {
        const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
        snprintf(allowed[allowed_count++], sizeof allowed[0], "%s", d);
        (*env)->ReleaseStringUTFChars(env, dir, d);
    }
}

JNIEXPORT jboolean JNICALL
Java_com_siemens_mp_misc_Security_ConfirmationRequest(JNIEnv *env, jclass cls, jstring dir, jint kind,
                                                      jobject mem)
{
    char what[300];
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(what, sizeof what, "allow access to folder %s", d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    return user_allows(env, what);
}
