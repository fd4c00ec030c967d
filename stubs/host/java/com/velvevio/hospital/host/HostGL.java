/*
 * Stand-in for the device's EGL and OpenGL ES drivers on the Robolectric host, which has none.
 * EGLContext.getEGL() reaches the framework's EGL binding outside Robolectric's sandbox, where no
 * shadow applies, so the host's drivers are registered as the natives of those bindings
 * (stubs/host/native/hostgl.c). install() before the app's first GL call.
 */
package com.velvevio.hospital.host;

public final class HostGL {

    private static boolean sInstalled;

    public static synchronized void install() throws ClassNotFoundException {
        if (!sInstalled) {
            System.loadLibrary("hostgl");
            ClassLoader outside = ClassLoader.getSystemClassLoader();
            register(Class.forName("com.google.android.gles_jni.EGLImpl", false, outside),
                    Class.forName("com.google.android.gles_jni.GLImpl", false, outside));
            sInstalled = true;
        }
    }

    private static native void register(Class<?> eglImpl, Class<?> glImpl);
}
