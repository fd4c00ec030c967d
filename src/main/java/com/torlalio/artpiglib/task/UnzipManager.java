/*
 * Creates an UnzipTask with itself as listener and the two paths, and execute starts it. The
 * overrides only pass callbacks on to WakeLockProgressListener, so subclasses such as
 * DialogUnzipManager can extend them.
 */
package com.torlalio.artpiglib.task;

import android.content.Context;

public class UnzipManager extends WakeLockProgressListener {

    protected UnzipTask mUnzipTask;

    public UnzipManager(Context context, TaskDelegate delegate,
            String srcFilePath, String dstDirPath, boolean needWakeLock) {
        super(context, delegate, needWakeLock);

        mUnzipTask = new UnzipTask(this, srcFilePath, dstDirPath);
    }

    public void execute() {
        mUnzipTask.execute();
    }

    @Override
    public void willProgressStart() {
        super.willProgressStart();
    }

    @Override
    public void progress(float percentage) {
        super.progress(percentage);
    }

    @Override
    public void didProgressDone(int state, String message) {
        super.didProgressDone(state, message);
    }
}
