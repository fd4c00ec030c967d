/*
 * Owns one IOStreamTask and registers itself as that task's listener, so the task's start,
 * prepare, progress and finish calls reach this object and, through the super calls,
 * WakeLockProgressListener. The stream and size accessors forward to the task. One constructor
 * supplies the streams up front. The other leaves them unset for subclasses, which must set them
 * no later than prepareProgressInBackground, because the task checks them only after that call.
 */
package com.torlalio.artpiglib.task;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class IOStreamManager extends WakeLockProgressListener {

    protected IOStreamTask _task;

    public IOStreamManager(Context context, TaskDelegate delegate,
            InputStream srcStream, OutputStream dstStream, long downloadSize,
            boolean needWakeLock) {
        super(context, delegate, needWakeLock);

        init();
        setInputStream(srcStream);
        setOutputStream(dstStream);
        setSize(downloadSize);
    }

    public IOStreamManager(Context context, TaskDelegate delegate, boolean needWakeLock){
        super(context, delegate, needWakeLock);
        // init must run before any setter, because each setter forwards to _task.
        init();
    }
    
    private void init() {
        _task = new IOStreamTask();
        _task.setListener(this);
    }

    public void execute() {
        // An AsyncTask runs only once, so a second execute on the same manager throws
        // IllegalStateException.
        _task.execute();
    }

    @Override
    public void willProgressStart() {
        super.willProgressStart();
    }

    @Override
    public void prepareProgressInBackground() {
        super.prepareProgressInBackground();
    }

    @Override
    public void progress(float percentage) {
        super.progress(percentage);
    }

    @Override
    public void didProgressDone(int state, String message) {
        super.didProgressDone(state, message);
    }
    
    public InputStream getInputStream() {
        return _task.getInputStream();
    }

    public void setInputStream(InputStream inputStream) {
        _task.setInputStream(inputStream);
    }

    public OutputStream getOutputStream() {
        return _task.getOutputStream();
    }

    public void setOutputStream(OutputStream outputStream) {
        _task.setOutputStream(outputStream);
    }

    public long getSize() {
        return _task.getSize();
    }

    public void setSize(long size) {
        _task.setSize(size);
    }

}
