/*
 * IOStreamTask calls these in this order: willProgressStart, prepareProgressInBackground, progress
 * zero or more times, then didProgressDone with one state code.
 */
package com.torlalio.artpiglib.task;

public interface APProgressListener {
    public static final int STATE_ERROR = 0;
    public static final int STATE_COMPLETED = 1;
    public static final int STATE_CANCELLED = 2;

    public void willProgressStart();

    public void prepareProgressInBackground();

    public void progress(float percentage);

    public void didProgressDone(int state, String message);
}
