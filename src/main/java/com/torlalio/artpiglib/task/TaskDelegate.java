/*
 * Completion callback taking a result and a status whose codes match APProgressListener's 0, 1 and
 * 2.
 */
package com.torlalio.artpiglib.task;

public interface TaskDelegate {
    public static final int STATE_ERROR = 0;
    public static final int STATE_COMPLETED = 1;
    public static final int STATE_CANCELLED = 2;

    void didFinishTask(Object result, int resultStatus);
}
