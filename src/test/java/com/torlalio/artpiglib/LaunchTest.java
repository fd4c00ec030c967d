/*
 * Checks start-up from LogoActivity to the player, and the configuration constants they read. The
 * first launch copies project data on worker threads, requests portrait orientation, shows a
 * spinner, schedules an alarm to relaunch LogoActivity and exits with status 0, which
 * Host.exitStatus traps. A second launch on the same storage finds the copied data and starts
 * ArtPigCocosActivity, with Host.reset clearing the static state between the two phases. Other
 * tests cover asset copies that cannot complete, the launch image chosen by screen ratio, and the
 * player finishing when no project was set.
 */
package com.torlalio.artpiglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torlalio.artpiglib.config.CommonAppInfoBase;
import com.torlalio.artpiglib.config.RCBase;
import com.velvevio.hospital.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launch, first-run data copy, player start; and the config they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The intent a home-screen launcher sends, reused for each LogoActivity start.
     */
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void setUp() throws Exception {
        // Only resets the statics, because these tests build the activities themselves.
        Host.reset();
    }

    @Test
    public void configComesFromCommonAppInfoAndRc() {
        // CommonAppInfo's values override CommonAppInfoBase's defaults.
        assertEquals("APP00005", CommonAppInfoBase.ARTPIG_PROJECT_ID);
        assertFalse(CommonAppInfoBase.DISPLAY_LAUNCH_SCREEN);
        assertTrue(CommonAppInfoBase.SHOW_QUIT_DIALOG);
        assertEquals(ArtPigCocosActivity.class, CommonAppInfoBase.MAIN_ACTIVITY);
        // RC's ids and package fill RCBase; the default topic is the app's package.
        assertEquals(R.string.cocosQuitTitle, RCBase.string_cocosQuitTitle);
        assertEquals(R.drawable.launch_screen_5x3, RCBase.drawable_launch_screen_5x3);
        assertEquals("com.velvevio.hospital", RCBase.appPackageName);
        assertEquals("com.velvevio.hospital", CommonAppInfoBase.GCM_TOPICS[0]);
    }

    @Test
    public void firstLaunchCopiesDataThenRelaunchStartsThePlayer() throws Exception {
        // Starting in landscape shows that the portrait request comes from the activity.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-land");
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class, LAUNCHER);
        // The copy runs on worker threads while a spinner shows; then the app restarts itself.
        assertEquals(Integer.valueOf(0), Host.exitStatus(() -> {
            logo.setup();
            // idleUntil with false never returns by itself. It keeps running the looper until the
            // trapped exit throws ExitBlocked out of the loop, or it fails after ten seconds.
            Host.idleUntil(() -> false);
        }));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, logo.get().getRequestedOrientation());
        assertTrue(new File(ProjectManager.getSharedTempDirectory()).isDirectory());
        ViewGroup content = logo.get().findViewById(android.R.id.content);
        // The spinner is the last child added to the content frame: a group whose first child is a
        // ProgressBar.
        ViewGroup spinner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(spinner.getChildAt(0) instanceof ProgressBar);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The relaunch is the pending intent of the next scheduled alarm, and its saved intent
        // names LogoActivity.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LogoActivity.class.getName(), relaunch.getComponent().getClassName());

        File acm = new File(ProjectManager.getExternalProjectDirectory("APP00005"), "acm.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(acm.toPath()), StandardCharsets.UTF_8));
        assertEquals("1.0", json.getString("app_version"));
        File video = new File(ProjectManager.getExternalProjectDirectory("APP00005"), "intro.mp4");
        // The copied intro.mp4 keeps its full asset size of 1714 bytes.
        assertEquals(1714, video.length());

        // The relaunch, a new process on the same storage, finds acm.json and goes on to the player,
        // from the instance that replaced the first when the orientation changed.
        Host.reset();
        // first is destroyed only after again has started, so the handoff must not depend on the
        // first instance staying alive.
        ActivityController<LogoActivity> first = Robolectric.buildActivity(LogoActivity.class, LAUNCHER).create().start();
        ActivityController<LogoActivity> again = Robolectric.buildActivity(LogoActivity.class, LAUNCHER).create().start();
        first.stop().destroy();
        // The player start may come only after a looper run, so it is awaited.
        Host.idleUntil(() -> shadowOf(again.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(ArtPigCocosActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.get().isFinishing());
        // Once the data is in place, the project path resolves to the copied external file;
        // compare the path of an asset that could not be copied, which stays asset-relative.
        assertEquals(video.getPath(), ArtPigCocosActivity.getProject().getExternalFilePath("APP00005/intro.mp4"));

        Activity player = Robolectric.buildActivity(ArtPigCocosActivity.class, next).setup().get();
        assertFalse(player.isFinishing());
        assertEquals(ArtPigCocosActivity.ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // The engine's first call reports the project path and id; its remaining fields are not
        // fixed, so only the prefix is compared.
        assertTrue(Host.engine().get(0), Host.engine().get(0).startsWith("SetArtPigPlayerStatus path=APP00005 id=APP00005 "));
        assertEquals("setProjectPath APP00005/main main", Host.engine().get(1));
    }

    @Test
    public void copyFailuresReleaseWaitersAndKeepAssetPaths() throws Exception {
        // A one-byte file named blocked occupies the path where a folder would go, so making a
        // directory there is impossible.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File blocked = new File(dir, "blocked");
        Files.write(blocked.toPath(), new byte[1]);
        // A missing asset, and a target folder that cannot be made.
        String[][] cases = {{dir + "/copies", "missing.mp4"}, {blocked.getPath(), "intro.mp4"}};
        for (String[] c : cases) {
            AssetCopyManager copies = new AssetCopyManager(RuntimeEnvironment.getApplication(), "APP00005", c[0],
                    new ArrayList<String>(Collections.singletonList(c[1])));
            copies.asynCopyFiles();
            // waitForAllCopy runs on a daemon thread so that a wait that never ends cannot hang
            // the run; join gives it five seconds.
            Thread wait = new Thread(copies::waitForAllCopy);
            wait.setDaemon(true);
            wait.start();
            wait.join(5000);
            assertFalse(wait.isAlive());
            // For a copy that did not complete, the path is answered unchanged and points at the
            // asset rather than at an external file.
            assertEquals("APP00005/" + c[1], copies.getExternalFilePath("APP00005/" + c[1]));
        }
    }

    @Test
    public void launchImageFollowsTheScreenRatio() {
        // Screens of 400x600, 480x800 and 360x640, with ratios 1.5, about 1.67 and about 1.78, are
        // expected to get the 4x3, 5x3 and 16x9 images.
        String[] screens = {"w400dp-h600dp-port", "w480dp-h800dp-port", "w360dp-h640dp-port"};
        int[] images = {R.drawable.launch_screen_4x3, R.drawable.launch_screen_5x3, R.drawable.launch_screen_16x9};
        for (int i = 0; i < screens.length; i++) {
            RuntimeEnvironment.setQualifiers(screens[i]);
            LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, LAUNCHER).create().get();
            ViewGroup content = logo.findViewById(android.R.id.content);
            // The launch image is the background of the content frame's second child.
            assertEquals(images[i], shadowOf(content.getChildAt(1).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void playerFinishesWithoutAProject() {
        // reset cleared the project and nothing set one, so the player finishes and sends nothing
        // to the engine.
        Activity player = Robolectric.buildActivity(ArtPigCocosActivity.class).setup().get();
        assertTrue(player.isFinishing());
        assertTrue(Host.engine().isEmpty());
    }
}
