/*
 * Stand-in for the phone's native layer: the SMS network behind
 * com.siemens.mp.io.Connection. Sending asks the user (property
 * phone.confirm); a message sent to an address ("SMS:number") reaches, on the
 * network's own thread, in the order sent and after a transit time, Connection.receive for that
 * address, which hands it to the listeners of the connections opened for it.
 */
#include "phone.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* The network's transit time of a message. */
#define TRANSIT_MS 100

struct message {
    char *address;
    jbyte *data;
    jsize length;
    struct message *next;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct message *first, *last;
static int delivering;
static jclass connection_class;
static jmethodID receive_id;

/* The network: delivers the queued messages one by one, then ends. */
static void *deliver(void *arg)
{
    JNIEnv *env = attach_thread();
    pthread_mutex_lock(&lock);
    while (first != NULL) {
        struct message *m = first;
        first = m->next;
        pthread_mutex_unlock(&lock);
        usleep(TRANSIT_MS * 1000);

        jstring address = (*env)->NewStringUTF(env, m->address);
        jbyteArray data = (*env)->NewByteArray(env, m->length);
        (*env)->SetByteArrayRegion(env, data, 0, m->length, m->data);
        (*env)->CallStaticVoidMethod(env, connection_class, receive_id, address, data);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
        (*env)->DeleteLocalRef(env, data);
        (*env)->DeleteLocalRef(env, address);
        free(m->address);
        free(m->data);
        free(m);

        pthread_mutex_lock(&lock);
    }
    delivering = 0;
    pthread_mutex_unlock(&lock);
    detach_thread();
    return NULL;
}

JNIEXPORT jboolean JNICALL
Java_com_siemens_mp_io_Connection_send0(JNIEnv *env, jclass cls, jstring address, jbyteArray data)
{
    char what[300];
    const char *a = (*env)->GetStringUTFChars(env, address, NULL);
    const char *number = strncmp(a, "SMS:", 4) == 0 ? a + 4 : a;
    snprintf(what, sizeof what, "send SMS to %s", number);
    if (!user_allows(env, what)) {
        (*env)->ReleaseStringUTFChars(env, address, a);
        return JNI_FALSE;
    }

    struct message *m = malloc(sizeof *m);
    m->address = strdup(a);
    m->length = (*env)->GetArrayLength(env, data);
    m->data = malloc(m->length + 1);
    m->next = NULL;
    (*env)->GetByteArrayRegion(env, data, 0, m->length, m->data);

    char text[161];
    int n = m->length < 160 ? m->length : 160;
    for (int i = 0; i < n; i++) {
        text[i] = m->data[i] >= 32 && m->data[i] < 127 ? m->data[i] : '.';
    }
    text[n] = 0;
    say(env, "sending SMS to %s: %d bytes \"%s\"", number, (int) m->length, text);
    (*env)->ReleaseStringUTFChars(env, address, a);

    pthread_mutex_lock(&lock);
    if (connection_class == NULL) {
        connection_class = (*env)->NewGlobalRef(env, cls);
        receive_id = (*env)->GetStaticMethodID(env, cls, "receive", "(Ljava/lang/String;[B)V");
    }
    if (first == NULL) {
        first = m;
    } else {
        last->next = m;
    }
    last = m;
    if (!delivering) {
        pthread_t t;
        delivering = 1;
        pthread_create(&t, NULL, deliver, NULL);
        pthread_detach(t);
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}
