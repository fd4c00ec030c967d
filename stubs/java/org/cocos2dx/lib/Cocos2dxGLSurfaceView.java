/*
 * Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib), which can't be had here. No
 * renderer or render thread runs on this host, so events queued for the engine run on the main
 * thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
