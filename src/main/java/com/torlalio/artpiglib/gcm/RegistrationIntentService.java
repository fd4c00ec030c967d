/*
 * Obtains a GCM token from Instance ID for the sender id in CommonAppInfoBase, subscribes it to
 * each configured topic, and stores whether that succeeded as a boolean in the default shared
 * preferences. An intent handled on the IntentService worker thread runs registGcm. A bound client
 * gets the service through LocalBinder and can call registGcm or unregistGcm directly, and then
 * they run on the caller's thread. registGcm always ends with a REGISTRATION_COMPLETE broadcast
 * limited to this package, whatever the outcome, so a listener must read the preference flag to
 * learn the result.
 */
package com.torlalio.artpiglib.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.torlalio.artpiglib.config.CommonAppInfoBase;

/**
 * Registers the app for push messages: gets a token for GCM_SENDER_ID, subscribes it to each of
 * GCM_TOPICS and records the outcome under SENT_TOKEN_TO_SERVER. GcmServiceManager binds it;
 * a start (after a token refresh) registers again.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /** The Instance ID scope of GCM tokens. */
    private static final String INSTANCE_ID_SCOPE = "GCM";

    /**
     * Lets an in-process caller that binds get this very service instance and call its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public RegistrationIntentService getService() {
            return RegistrationIntentService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    public RegistrationIntentService() {
        // The name passed to super also names the IntentService worker thread.
        super(TAG);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registGcm();
    }

    public void registGcm() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken blocks on the network; an exception from it or from any subscribe lands in
            // the catch and records false.
            String token = InstanceID.getInstance(this).getToken(CommonAppInfoBase.GCM_SENDER_ID, INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            for (String topic : CommonAppInfoBase.GCM_TOPICS) {
                pubSub.subscribe(token, "/topics/" + topic, null);
            }
            // Written true only after every topic subscription has returned without throwing.
            prefs.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            prefs.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify the app that registration has completed.
        sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE).setPackage(getPackageName()));
    }

    public void unregistGcm() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID.getInstance(this).deleteToken(CommonAppInfoBase.GCM_SENDER_ID, INSTANCE_ID_SCOPE);
        } catch (Exception e) {
            Log.d(TAG, "Failed to delete the token", e);
        }
        // Written false even when deleteToken threw, so the flag no longer claims a registration.
        prefs.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
    }
}
