package com.torlalio.artpiglib.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Process-wide holder of the binding to RegistrationIntentService. _isBound is true only between
 * onServiceConnected and onServiceDisconnected.
 */
public class GcmServiceManager implements ServiceConnection {

	static GcmServiceManager _instance = null;

	RegistrationIntentService _regService;
	boolean _isBound = false;

	public static GcmServiceManager getInstance() {
		if (_instance == null) {
			_instance = new GcmServiceManager();
		}
		return _instance;
	}

	/**
	 * Before binding, this call only binds the service, and does so on the UI thread. Once bound,
	 * each call runs registGcm on a new thread. An empty senderId or missing Play Services skips
	 * binding.
	 */
	public void startGcmRegistrationService(final String senderId,
			final Activity activity) {

		if (!_isBound) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Check Google Play Service and SenderId validaty.
					if (senderId.length() > 0
							&& checkGooglePlayServices(activity)) {
						Intent intent = new Intent(activity,
								RegistrationIntentService.class);
						activity.bindService(intent, GcmServiceManager.this,
								Activity.BIND_AUTO_CREATE);
					}
				}
			});
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					_regService.registGcm();
				}
			}).start();
		}
	}

	/**
	 * Does nothing unless bound. Unregistration runs off the UI thread.
	 */
	public void stopGcmService() {
		if (_isBound) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					//Google Instance ID unregist Task
					_regService.unregistGcm();
				}
			}).start();
		}
	}
	
	public void unbindService(Activity activity){
		if(_isBound){
			activity.unbindService(this);
		}
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Expects a RegistrationIntentService.LocalBinder. Any other binder throws
		// ClassCastException.
		RegistrationIntentService.LocalBinder binder = (RegistrationIntentService.LocalBinder) service;
		_regService = binder.getService();
		_isBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		_regService = null;
		_isBound = false;
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkGooglePlayServices(Activity activity) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		int result = apiAvailability.isGooglePlayServicesAvailable(activity);
		// Any result other than SUCCESS returns false. The dialog is shown only for errors the
		// user can resolve.
		if (result != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(result)) {
				apiAvailability.getErrorDialog(activity, result,
						9000 /* PLAY_SERVICES_RESOLUTION_REQUEST */).show();
			}
			return false;
		}
		return true;
	}

	public RegistrationIntentService getRegService() {
		return _regService;
	}

	public boolean isBound() {
		return _isBound;
	}
}
