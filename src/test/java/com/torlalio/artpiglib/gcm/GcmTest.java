/*
 * Drives push registration on Robolectric: starting the player binds GcmServiceManager to
 * RegistrationIntentService, a restart registers a token and subscribes it to the app's topic,
 * stopping the service withdraws it, and a token refresh registers a new one. Progress is read
 * from the SENT_TOKEN_TO_SERVER preference, the REGISTRATION_COMPLETE broadcast and the InstanceID
 * and GcmPubSub state.
 */
package com.torlalio.artpiglib.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.torlalio.artpiglib.ArtPigCocosActivity;
import com.torlalio.artpiglib.Host;
import com.torlalio.artpiglib.config.CommonAppInfoBase;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push registration through GcmServiceManager and RegistrationIntentService. */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Clearing the singleton gives each test a fresh manager rather than one left bound by an
        // earlier test.
        GcmServiceManager._instance = null;
        CommonAppInfoBase.REGIST_GCM_ONSTART = true;
        // The host answers a bind with the app's own service's binder; a device keeps the
        // connection after an unbind, without a disconnect.
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RegistrationIntentService.class), service.onBind(null));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void tearDown() {
        // These are static, so they are put back to keep the next test from inheriting the start
        // switch or a sender ID.
        CommonAppInfoBase.REGIST_GCM_ONSTART = false;
        CommonAppInfoBase.GCM_SENDER_ID = "";
    }

    /**
     * Waits until SENT_TOKEN_TO_SERVER is stored and equals sent, then returns the current token
     * for sender "1234", the ID the registering test sets.
     */
    String awaitRegistration(boolean sent) throws Exception {
        Host.idleUntil(() -> prefs.contains(QuickstartPreferences.SENT_TOKEN_TO_SERVER)
                && prefs.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, !sent) == sent);
        return InstanceID.getInstance(app).getToken("1234", "GCM", null);
    }

    @Test
    public void playerStartRegistersAndRefreshRegistersAgain() throws Exception {
        CommonAppInfoBase.GCM_SENDER_ID = "1234";
        ActivityController<ArtPigCocosActivity> player = Host.startPlayer();
        Host.idleUntil(() -> GcmServiceManager.getInstance().isBound());
        // The first start only binds; nothing has been registered yet.
        assertFalse(prefs.contains(QuickstartPreferences.SENT_TOKEN_TO_SERVER));

        // Restarting the player is what triggers registration.
        player.stop().start();
        String token = awaitRegistration(true);
        assertEquals(Collections.singleton("/topics/com.velvevio.hospital"), GcmPubSub.getInstance(app).getTopics(token));
        Host.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> QuickstartPreferences.REGISTRATION_COMPLETE.equals(i.getAction())));

        // Stopping the service sets the sent flag to false and invalidates the token.
        GcmServiceManager.getInstance().stopGcmService();
        awaitRegistration(false);
        assertFalse(InstanceID.getInstance(app).isValid(token));

        // A token refresh starts the service, which registers again with a fresh token.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        // Robolectric records started services without running them, so the intent the listener
        // started is checked and then run by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        String fresh = awaitRegistration(true);
        // The new registration gets a different token, still subscribed to the topic.
        assertFalse(fresh.equals(token));
        assertTrue(GcmPubSub.getInstance(app).getTopics(fresh).contains("/topics/com.velvevio.hospital"));
    }

    @Test
    public void noSenderIdBindsNothing() throws Exception {
        // With no sender ID set, a start and restart of the player binds no service even though
        // REGIST_GCM_ONSTART is on.
        Host.startPlayer().stop().start();
        Host.idleUntil(() -> true);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(GcmServiceManager.getInstance().isBound());
    }
}
