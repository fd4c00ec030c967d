/*
 * The start: launches the app as a tap on its icon does, on the Robolectric host, and prints the
 * screens it reaches and what the engine stand-in received. It is no test; start.sh runs it.
 * The host's part: it shows each activity the app starts, keeps external storage in the folder
 * named by -Dstart.storage, and, when the app restarts itself (alarm, then exit), leaves a
 * "relaunch" file there so that start.sh runs the alarm's launch as a new process.
 */
package com.velvevio.hospital.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static final String ENGINE_TAG = "com.torlalio.artpiglib.JniCommunicator";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void tapTheIcon() throws Exception {
        final File storage = new File(System.getProperty("start.storage", "target/device"));
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage.getAbsolutePath()));
        final Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Screens());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> leaveRelaunch(app, storage)));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println(("alarm".equals(System.getProperty("start.by")) ? "the alarm launches: " : "tap on the icon: ")
                + launch.getComponent().getClassName());
        Activity current = Robolectric.buildActivity(launchClass(launch), launch).setup().get();
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = Robolectric.buildActivity(launchClass(next), next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                printEngine();
                return;
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("the app started no other screen");
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> launchClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    static void printEngine() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ENGINE_TAG)) {
            if (item.msg.startsWith("notify: engine: ")) {
                System.out.println("the engine stand-in received: " + item.msg.substring("notify: engine: ".length()));
            }
        }
    }

    /** At exit: when the app set an alarm to start it again, leave word for start.sh. */
    static void leaveRelaunch(Application app, File storage) {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        if (shadowOf(alarms).getNextScheduledAlarm() == null) {
            return;
        }
        System.out.println("the app exits with an alarm set to start it again");
        try {
            new File(storage, "relaunch").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static class Screens implements Application.ActivityLifecycleCallbacks {
        public void onActivityResumed(Activity activity) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
            System.out.println("screen closed: " + activity.getClass().getSimpleName());
        }
    }
}
