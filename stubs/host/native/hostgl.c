/*
 * Stand-in for the device's EGL and OpenGL ES drivers on the Robolectric host, which has none
 * (see HostGL.java). The framework's Java bindings keep their native methods; these functions
 * are registered for the few the app reaches. No renderer runs here, so the engine's framebuffer
 * is the cleared one: glReadPixels reads opaque black.
 */
#include <jni.h>

static void noop(JNIEnv *env, jclass cls)
{
}

/* The handle of the engine's current context. */
static jlong current_context(JNIEnv *env, jobject egl)
{
    return 1;
}

/* Fills width x height RGBA pixels into the buffer's array from its position. */
static void read_pixels(JNIEnv *env, jobject gl, jint x, jint y, jint width, jint height,
        jint format, jint type, jobject buffer)
{
    jclass cls = (*env)->GetObjectClass(env, buffer);
    jobject array = (*env)->CallObjectMethod(env, buffer,
            (*env)->GetMethodID(env, cls, "array", "()Ljava/lang/Object;"));
    jint offset = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"))
            + (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "position", "()I"));
    jint black = (jint) 0xff000000;
    for (jint i = 0; i < width * height; i++) {
        (*env)->SetIntArrayRegion(env, (jintArray) array, offset + i, 1, &black);
    }
}

JNIEXPORT void JNICALL Java_com_velvevio_hospital_host_HostGL_register(JNIEnv *env, jclass cls,
        jclass eglImpl, jclass glImpl)
{
    JNINativeMethod egl[] = {
        {"_nativeClassInit", "()V", (void *) noop},
        {"_eglGetCurrentContext", "()J", (void *) current_context},
    };
    JNINativeMethod gl[] = {
        {"_nativeClassInit", "()V", (void *) noop},
        {"glReadPixels", "(IIIIIILjava/nio/Buffer;)V", (void *) read_pixels},
    };
    (*env)->RegisterNatives(env, eglImpl, egl, 2);
    (*env)->RegisterNatives(env, glImpl, gl, 2);
}
