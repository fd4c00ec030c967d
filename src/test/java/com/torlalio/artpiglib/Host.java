package com.torlalio.artpiglib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torlalio.artpiglib.config.CommonAppInfoBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: the app's statics reset, the player started, the engine's log read. */
public final class Host {

    /** Clears the statics that outlive a test in one sandbox. */
    public static void reset() throws Exception {
        LogoActivity.initialized = false;
        LogoActivity._launchHandler = null;
        ProjectManager.projects.clear();
        for (String name : new String[] {"_extPkgDirectory", "_extPkgTempDirectory"}) {
            Field f = ProjectManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        ArtPigCocosActivity.setProject(null);
        ShadowLog.clear();
    }

    /** The calls the engine stand-in received, in order. */
    public static List<String> engine() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(JniCommunicator.LOGTAG)) {
            if (item.msg.startsWith("notify: engine: ")) {
                calls.add(item.msg.substring("notify: engine: ".length()));
            }
        }
        return calls;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            // Runs what is due, with the host's clock moved on 10 ms, then waits 10 ms for
            // worker threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Thrown in place of System.exit while exits are blocked. */
    static final class ExitBlocked extends SecurityException {
        final int status;

        ExitBlocked(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /** Runs the action with System.exit blocked; answers the exit status asked for, or null. */
    public static Integer exitStatus(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitBlocked(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ExitBlocked) {
                    return ((ExitBlocked) t).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Starts the player on the app's project, its data copied, as LogoActivity hands it on. */
    public static ActivityController<ArtPigCocosActivity> startPlayer() throws Exception {
        reset();
        ProjectManager.createProjectDirectories();
        APProject project = ProjectManager.addInternalProject(CommonAppInfoBase.ARTPIG_PROJECT_ID,
                RuntimeEnvironment.getApplication());
        if (!project.prepareExternalData(RuntimeEnvironment.getApplication())) {
            project.waitForDataCopy();
        }
        ArtPigCocosActivity.setProject(project);
        return Robolectric.buildActivity(ArtPigCocosActivity.class).setup();
    }
}
