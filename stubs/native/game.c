/*
 * Stand-in for the game engine's native library, libgame, which can't be had here. It holds the
 * JNI functions the app's Java code reaches and reports each call with its arguments through
 * JniCommunicator.notify, so what the engine received shows in the log. It plays no content.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_com_torlalio_artpiglib_JniCommunicator_##name

/* Calls back through the class passed in: FindClass on another thread finds the wrong loader. */
static void report(JNIEnv *env, jclass cls, const char *text)
{
    jmethodID notify = (*env)->GetStaticMethodID(env, cls, "notify", "(Ljava/lang/String;)V");
    if (notify == NULL) {
        return;
    }
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, cls, notify, message);
    (*env)->DeleteLocalRef(env, message);
}

/* Copies a Java string into buf; a null string gives "". */
static const char *chars(JNIEnv *env, jstring s, char *buf, size_t size)
{
    buf[0] = '\0';
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

JNIEXPORT jboolean JNICALL FN(SetArtPigPlayerStatus)(JNIEnv *env, jclass cls, jstring path,
        jstring projectId, jstring firstPage, jint width, jint height, jboolean drm, jstring extra,
        jstring writablePath)
{
    char p[1024], id[256], page[256], ex[256], wp[1024], text[3200];
    chars(env, path, p, sizeof p);
    chars(env, projectId, id, sizeof id);
    snprintf(text, sizeof text,
             "engine: SetArtPigPlayerStatus path=%s id=%s firstPage=%s size=%dx%d drm=%d extra=%s writable=%s",
             p, id, chars(env, firstPage, page, sizeof page), (int) width, (int) height, (int) drm,
             chars(env, extra, ex, sizeof ex), chars(env, writablePath, wp, sizeof wp));
    report(env, cls, text);
    /* The engine accepts a project only with its path and id. */
    return p[0] != '\0' && id[0] != '\0' ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(setProjectPath)(JNIEnv *env, jclass cls, jstring commonPath, jstring editorPath)
{
    char a[1024], b[256], text[1400];
    snprintf(text, sizeof text, "engine: setProjectPath %s %s",
             chars(env, commonPath, a, sizeof a), chars(env, editorPath, b, sizeof b));
    report(env, cls, text);
}

JNIEXPORT void JNICALL FN(notifyMessage)(JNIEnv *env, jclass cls, jstring message)
{
    char m[1024], text[1100];
    snprintf(text, sizeof text, "engine: notifyMessage %s", chars(env, message, m, sizeof m));
    report(env, cls, text);
}

JNIEXPORT void JNICALL FN(AddPrice)(JNIEnv *env, jclass cls, jstring price, jstring variable)
{
    char a[256], b[256], text[600];
    snprintf(text, sizeof text, "engine: AddPrice %s %s",
             chars(env, price, a, sizeof a), chars(env, variable, b, sizeof b));
    report(env, cls, text);
}

JNIEXPORT void JNICALL FN(QuitProcess)(JNIEnv *env, jclass cls)
{
    report(env, cls, "engine: QuitProcess");
}

JNIEXPORT void JNICALL FN(jniTouchBeganForUICode)(JNIEnv *env, jclass cls, jint code)
{
    char text[64];
    snprintf(text, sizeof text, "engine: jniTouchBeganForUICode %d", (int) code);
    report(env, cls, text);
}

JNIEXPORT void JNICALL FN(jniTouchEndedForUICode)(JNIEnv *env, jclass cls, jint code)
{
    char text[64];
    snprintf(text, sizeof text, "engine: jniTouchEndedForUICode %d", (int) code);
    report(env, cls, text);
}
