/*
 * Keeps the device's CPU awake, when enabled, for the span of a task and then hands the result to
 * a delegate: willProgressStart acquires a partial wake lock and didProgressDone releases it
 * before calling didFinishTask.
 */
package com.torlalio.artpiglib.task;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockProgressListener implements APProgressListener {
	
	protected TaskDelegate mDelegate;

	protected PowerManager.WakeLock		mWakeLock;
	protected Context		mContext;
	protected boolean		mUseWakeLock;
	
	public WakeLockProgressListener(Context context,TaskDelegate delegate,boolean useWakeLock) {
		mContext = context;
		mUseWakeLock = useWakeLock;
		mDelegate = delegate;
	}
	
	@Override
	public void willProgressStart() {
		if(mUseWakeLock) {
	        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
	        // The lock is tagged with the runtime class name, so subclasses get their own tag.
	        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
	        mWakeLock.acquire();
		}
	}
	
	@Override
	public void prepareProgressInBackground() {
	}
	
	@Override
	public void progress(float percentage) {
	}
	
	@Override
	public void didProgressDone(int result, String error) {
		// mWakeLock stays null unless mUseWakeLock was set and willProgressStart ran.
		if(mWakeLock != null) mWakeLock.release();
		
		mDelegate.didFinishTask(this, result);
	}
}
