package com.torlalio.artpiglib.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    
	private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated. Restarts the registration
     * service so the token is fetched again.
     */
    @Override
    public void onTokenRefresh() {
    	// This uses startService, not GcmServiceManager's binding, so it needs no activity.
    	Intent intent = new Intent(this,
				RegistrationIntentService.class);
		startService(intent);
    }
}
