/*
 * Stand-in for the phone's native layer: the Siemens game objects
 * (com.siemens.mp.game). A sprite or tiled background keeps its state in an
 * int[] in GraphicObject.nativeObject, a manager its list of objects in a
 * java.util.Vector, a melody its tempo and notes in an int[]. Painting says
 * which objects are drawn where; a melody says what it plays.
 */
#include "phone.h"

#include <stdio.h>

#define GRAPHIC_OBJECT "com/siemens/mp/game/GraphicObject"

/* A sprite's state: frame size, frame count, position, collision rectangle, frame. */
enum { S_W, S_H, S_FRAMES, S_X, S_Y, S_CX, S_CY, S_CW, S_CH, S_FRAME, S_N };
/* A tiled background's state: size in tiles, position in the map. */
enum { T_W, T_H, T_X, T_Y, T_N };

static int melody_playing;

static jfieldID native_field(JNIEnv *env, const char *cls)
{
    jclass c = (*env)->FindClass(env, cls);
    jfieldID f = (*env)->GetFieldID(env, c, "nativeObject", "Ljava/lang/Object;");
    (*env)->DeleteLocalRef(env, c);
    return f;
}

static void new_state(JNIEnv *env, jobject obj, const jint *s, int n)
{
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, s);
    (*env)->SetObjectField(env, obj, native_field(env, GRAPHIC_OBJECT), a);
    (*env)->DeleteLocalRef(env, a);
}

static void get_state(JNIEnv *env, jobject obj, int from, int n, jint *s)
{
    jintArray a = (*env)->GetObjectField(env, obj, native_field(env, GRAPHIC_OBJECT));
    (*env)->GetIntArrayRegion(env, a, from, n, s);
    (*env)->DeleteLocalRef(env, a);
}

static void set_state(JNIEnv *env, jobject obj, int from, int n, const jint *s)
{
    jintArray a = (*env)->GetObjectField(env, obj, native_field(env, GRAPHIC_OBJECT));
    (*env)->SetIntArrayRegion(env, a, from, n, s);
    (*env)->DeleteLocalRef(env, a);
}

static jint get_int(JNIEnv *env, jobject obj, int i)
{
    jint v;
    get_state(env, obj, i, 1, &v);
    return v;
}

static jint image_int(JNIEnv *env, jobject image, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, image);
    jint v = (*env)->GetIntField(env, image, (*env)->GetFieldID(env, c, name, "I"));
    (*env)->DeleteLocalRef(env, c);
    return v;
}

/* --- Melody --- */

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_Melody_createMelody(JNIEnv *env, jobject this, jintArray notes, jint bpm)
{
    jsize n = (*env)->GetArrayLength(env, notes);
    jintArray a = (*env)->NewIntArray(env, n + 1);
    jint *e = (*env)->GetIntArrayElements(env, notes, NULL);
    (*env)->SetIntArrayRegion(env, a, 0, 1, &bpm);
    (*env)->SetIntArrayRegion(env, a, 1, n, e);
    (*env)->ReleaseIntArrayElements(env, notes, e, JNI_ABORT);
    (*env)->SetObjectField(env, this, native_field(env, "com/siemens/mp/game/Melody"), a);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_Melody_play(JNIEnv *env, jobject this)
{
    jintArray a = (*env)->GetObjectField(env, this, native_field(env, "com/siemens/mp/game/Melody"));
    jsize n = (*env)->GetArrayLength(env, a);
    jint *e = (*env)->GetIntArrayElements(env, a, NULL);
    char notes[900];
    size_t len = 0;
    notes[0] = 0;
    for (jsize i = 1; i < n && len < sizeof notes - 16; i++) {
        len += snprintf(notes + len, sizeof notes - len, " %d", e[i]);
    }
    say(env, "playing melody: %d notes at %d bpm:%s", n - 1, e[0], notes);
    (*env)->ReleaseIntArrayElements(env, a, e, JNI_ABORT);
    melody_playing = 1;
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_Melody_stop(JNIEnv *env, jclass cls)
{
    say(env, melody_playing ? "melody stopped" : "no melody playing");
    melody_playing = 0;
}

/* --- GraphicObjectManager: the list is a java.util.Vector --- */

static jobject objects(JNIEnv *env, jobject manager)
{
    return (*env)->GetObjectField(env, manager,
                                  native_field(env, "com/siemens/mp/game/GraphicObjectManager"));
}

static jmethodID vector_method(JNIEnv *env, const char *name, const char *sig)
{
    jclass c = (*env)->FindClass(env, "java/util/Vector");
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    return m;
}

static int in_list(JNIEnv *env, jobject list, jint position)
{
    return position >= 0 && position < (*env)->CallIntMethod(env, list, vector_method(env, "size", "()I"));
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_GraphicObjectManager_createGOManager(JNIEnv *env, jobject this)
{
    jclass c = (*env)->FindClass(env, "java/util/Vector");
    jobject list = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->SetObjectField(env, this,
                           native_field(env, "com/siemens/mp/game/GraphicObjectManager"), list);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_GraphicObjectManager_addObject1(JNIEnv *env, jobject this, jobject obj)
{
    (*env)->CallVoidMethod(env, objects(env, this),
                           vector_method(env, "addElement", "(Ljava/lang/Object;)V"), obj);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_GraphicObjectManager_insertObject1(JNIEnv *env, jobject this, jobject obj,
                                                            jint position)
{
    (*env)->CallVoidMethod(env, objects(env, this),
                           vector_method(env, "insertElementAt", "(Ljava/lang/Object;I)V"),
                           obj, position);
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_game_GraphicObjectManager_getObjectPosition(JNIEnv *env, jobject this, jobject obj)
{
    return (*env)->CallIntMethod(env, objects(env, this),
                                 vector_method(env, "indexOf", "(Ljava/lang/Object;)I"), obj);
}

JNIEXPORT jobject JNICALL
Java_com_siemens_mp_game_GraphicObjectManager_getObjectAt(JNIEnv *env, jobject this, jint position)
{
    jobject list = objects(env, this);
    if (!in_list(env, list, position)) {
        return NULL;
    }
    return (*env)->CallObjectMethod(env, list,
                                    vector_method(env, "elementAt", "(I)Ljava/lang/Object;"), position);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_GraphicObjectManager_deleteGObject(JNIEnv *env, jobject this, jobject obj)
{
    (*env)->CallBooleanMethod(env, objects(env, this),
                              vector_method(env, "removeElement", "(Ljava/lang/Object;)Z"), obj);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_GraphicObjectManager_deleteObject1(JNIEnv *env, jobject this, jint position)
{
    jobject list = objects(env, this);
    if (in_list(env, list, position)) {
        (*env)->CallVoidMethod(env, list, vector_method(env, "removeElementAt", "(I)V"), position);
    }
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_GraphicObjectManager_paintNative(JNIEnv *env, jobject this, jobject image,
                                                          jint x, jint y)
{
    if (image == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "no image");
        return;
    }
    jobject list = objects(env, this);
    jint n = (*env)->CallIntMethod(env, list, vector_method(env, "size", "()I"));
    jmethodID elementAt = vector_method(env, "elementAt", "(I)Ljava/lang/Object;");
    jclass sprite = (*env)->FindClass(env, "com/siemens/mp/game/Sprite");
    say(env, "painting %d objects into a %dx%d image at (%d,%d)", n,
        image_int(env, image, "width"), image_int(env, image, "height"), x, y);
    for (jint i = 0; i < n; i++) {
        jobject obj = (*env)->CallObjectMethod(env, list, elementAt, i);
        if ((*env)->IsInstanceOf(env, obj, sprite)) {
            jint s[S_N];
            get_state(env, obj, 0, S_N, s);
            say(env, "object %d: sprite %dx%d frame %d at (%d,%d)", i, s[S_W], s[S_H], s[S_FRAME],
                x + s[S_X], y + s[S_Y]);
        } else {
            jint t[T_N];
            get_state(env, obj, 0, T_N, t);
            say(env, "object %d: tiled background %dx%d tiles from map (%d,%d) at (%d,%d)", i,
                t[T_W], t[T_H], t[T_X], t[T_Y], x, y);
        }
        (*env)->DeleteLocalRef(env, obj);
    }
}

/* --- Sprite --- */

static void new_sprite(JNIEnv *env, jobject this, jint width, jint frame_height, jint frames)
{
    jint s[S_N] = { width, frame_height, frames, 0, 0, 0, 0, width, frame_height, 0 };
    new_state(env, this, s, S_N);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_Sprite_createSprite(JNIEnv *env, jobject this, jobject pixels, jobject mask,
                                             jint frames)
{
    new_sprite(env, this, image_int(env, pixels, "width"), image_int(env, pixels, "height") / frames,
               frames);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_Sprite_createSpriteArray(JNIEnv *env, jobject this, jbyteArray pixels,
                                                  jint pixels_offset, jint width, jint height,
                                                  jbyteArray mask, jint mask_offset, jint frames)
{
    new_sprite(env, this, width, height, frames);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_Sprite_setPosition(JNIEnv *env, jobject this, jint x, jint y)
{
    jint p[2] = { x, y };
    set_state(env, this, S_X, 2, p);
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_game_Sprite_getXPosition(JNIEnv *env, jobject this)
{
    return get_int(env, this, S_X);
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_game_Sprite_getYPosition(JNIEnv *env, jobject this)
{
    return get_int(env, this, S_Y);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_Sprite_setCollisionRectangle(JNIEnv *env, jobject this, jint rel_x, jint rel_y,
                                                      jint width, jint height)
{
    jint r[4] = { rel_x, rel_y, width, height };
    set_state(env, this, S_CX, 4, r);
}

/* The sprite's collision rectangle on the screen: x, y, width, height. */
static void collision_rect(JNIEnv *env, jobject sprite, jint *r)
{
    jint s[S_N];
    get_state(env, sprite, 0, S_N, s);
    r[0] = s[S_X] + s[S_CX];
    r[1] = s[S_Y] + s[S_CY];
    r[2] = s[S_CW];
    r[3] = s[S_CH];
}

JNIEXPORT jboolean JNICALL
Java_com_siemens_mp_game_Sprite_isCollidingWith(JNIEnv *env, jobject this, jobject sprite)
{
    jint a[4], b[4];
    collision_rect(env, this, a);
    collision_rect(env, sprite, b);
    return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
}

JNIEXPORT jboolean JNICALL
Java_com_siemens_mp_game_Sprite_isCollidingWithPos(JNIEnv *env, jobject this, jint x, jint y)
{
    jint r[4];
    collision_rect(env, this, r);
    return x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_Sprite_setFrame(JNIEnv *env, jobject this, jint frame)
{
    set_state(env, this, S_FRAME, 1, &frame);
}

JNIEXPORT jint JNICALL
Java_com_siemens_mp_game_Sprite_getFrame(JNIEnv *env, jobject this)
{
    return get_int(env, this, S_FRAME);
}

/* --- TiledBackground --- */

static void new_background(JNIEnv *env, jobject this, jint width, jint height)
{
    jint t[T_N] = { width, height, 0, 0 };
    new_state(env, this, t, T_N);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_TiledBackground_createTiledBackground(JNIEnv *env, jobject this,
                                                               jobject tilepixels, jobject tilemask,
                                                               jbyteArray map, jint width, jint height)
{
    new_background(env, this, width, height);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_TiledBackground_createTiledBackgroundArray(JNIEnv *env, jobject this,
                                                                    jbyteArray tilepixels, jint width,
                                                                    jint height, jbyteArray tilemask,
                                                                    jbyteArray map)
{
    new_background(env, this, width, height);
}

JNIEXPORT void JNICALL
Java_com_siemens_mp_game_TiledBackground_setPositionInMap(JNIEnv *env, jobject this, jint x, jint y)
{
    jint p[2] = { x, y };
    set_state(env, this, T_X, 2, p);
}
