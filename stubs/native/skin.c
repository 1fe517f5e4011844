/*
 * Stand-in for the phone's native layer: the emulator skin behind
 * com.sun.midp.lcdui.EmulEventHandler. It maps the device's key codes to
 * MIDP game actions and system keys from its key tables, gathers the command
 * set of a screen and says it when the set is closed, and says the current
 * widget and item.
 */
#include "phone.h"

#include <stdio.h>
#include <string.h>

/* MIDP game actions. */
#define UP 1
#define LEFT 2
#define RIGHT 5
#define DOWN 6
#define FIRE 8

/* The device's system keys. */
#define SYSTEM_KEY_SEND 2
#define SYSTEM_KEY_END 3
#define SYSTEM_KEY_CLEAR 4
#define SYSTEM_KEY_SOFT1 5
#define SYSTEM_KEY_SOFT2 6

struct key {
    int code;
    int value;
};

/* The arrow and select keys have negative codes; the digit keys their character. */
static const struct key game_actions[] = {
    { -1, UP }, { -2, DOWN }, { -3, LEFT }, { -4, RIGHT }, { -5, FIRE },
    { '2', UP }, { '8', DOWN }, { '4', LEFT }, { '6', RIGHT }, { '5', FIRE },
};

static const struct key system_keys[] = {
    { -6, SYSTEM_KEY_SOFT1 }, { -7, SYSTEM_KEY_SOFT2 }, { -8, SYSTEM_KEY_CLEAR },
    { -10, SYSTEM_KEY_SEND }, { -11, SYSTEM_KEY_END },
};

/* The command set being gathered, as it will be said. */
static char command_set[1024];
static int commands;

static int look_up(const struct key *table, size_t n, int code)
{
    for (size_t i = 0; i < n; i++) {
        if (table[i].code == code) {
            return table[i].value;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_sun_midp_lcdui_EmulEventHandler_getSystemKeyImpl(JNIEnv *env, jclass cls, jint code)
{
    return look_up(system_keys, sizeof system_keys / sizeof system_keys[0], code);
}

JNIEXPORT jint JNICALL
Java_com_sun_midp_lcdui_EmulEventHandler_getGameActionImpl(JNIEnv *env, jclass cls, jint code)
{
    return look_up(game_actions, sizeof game_actions / sizeof game_actions[0], code);
}

JNIEXPORT void JNICALL
Java_com_sun_midp_lcdui_EmulEventHandler_addToCommandSet(JNIEnv *env, jobject self,
                                                          jobject command, jboolean widget)
{
    jclass c = (*env)->GetObjectClass(env, command);
    jmethodID getLabel = (*env)->GetMethodID(env, c, "getLabel", "()Ljava/lang/String;");
    jstring label = (jstring) (*env)->CallObjectMethod(env, command, getLabel);
    const char *s = (*env)->GetStringUTFChars(env, label, NULL);
    size_t used = strlen(command_set);
    snprintf(command_set + used, sizeof command_set - used, "%s%s%s",
             commands > 0 ? ", " : "", s, widget ? " (widget)" : "");
    commands++;
    (*env)->ReleaseStringUTFChars(env, label, s);
    (*env)->DeleteLocalRef(env, label);
    (*env)->DeleteLocalRef(env, c);
}

JNIEXPORT void JNICALL
Java_com_sun_midp_lcdui_EmulEventHandler_closeCommandSet(JNIEnv *env, jobject self)
{
    say(env, "command set: %s", commands > 0 ? command_set : "none");
    command_set[0] = 0;
    commands = 0;
}

JNIEXPORT void JNICALL
Java_com_sun_midp_lcdui_EmulEventHandler_setCurrentWidget(JNIEnv *env, jobject self,
                                                           jstring widget, jstring item)
{
    const char *w = (*env)->GetStringUTFChars(env, widget, NULL);
    const char *i = (*env)->GetStringUTFChars(env, item, NULL);
    say(env, "current widget: %s, item: %s", w, i);
    (*env)->ReleaseStringUTFChars(env, widget, w);
    (*env)->ReleaseStringUTFChars(env, item, i);
}
