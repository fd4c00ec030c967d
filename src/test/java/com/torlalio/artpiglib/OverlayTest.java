/*
 * Checks the views the engine places over the player through JniCommunicator and APSUtil: the quit
 * dialog, the video, web, text and ad overlays, the progress indicator, and opening a URL in the
 * browser. Each overlay is looked up by its integer tag through the started player's
 * ExternalViewManager. Each is expected to sit in a container that is itself a direct child of the
 * content FrameLayout. The engine gives positions as x from the left and y from the bottom, and
 * assertPlace turns these into the top margin the layout uses. Replies and forwarded touches are
 * read back from Host.engine().
 */
package com.torlalio.artpiglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torlalio.artpiglib.config.CommonAppInfoBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Quit, the overlays the engine lays over the GL view, and the browser. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * Fresh for each test; root is the content frame that the overlay containers are added to.
     */
    ArtPigCocosActivity player;
    FrameLayout root;

    @Before
    public void setUp() throws Exception {
        player = Host.startPlayer().get();
        root = player.findViewById(android.R.id.content);
    }

    View overlay(int tag) {
        // getViewContent answers a wrapper, and the overlay itself is its view field.
        return player.getExtViewManager().getViewContent(tag).view;
    }

    /** The overlay sits at x from the left and y from the bottom, at the given size. */
    void assertPlace(View view, int x, int y, int width, int height) {
        // The cast requires each overlay to carry LinearLayout parameters, as set by its
        // container.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        assertEquals(width, lp.width);
        assertEquals(height, lp.height);
        assertEquals(x, lp.leftMargin);
        // A bottom-based y becomes a top margin: in a 600 high root, y 20 with height 50 gives 600
        // - 20 - 50 = 530.
        assertEquals(root.getHeight() - y - height, lp.topMargin);
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        // The flag is static, so it is cleared before the back key is sent.
        ArtPigCocosActivity.mQuitDialogDisplayed = false;
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals("Do you want to quit?", ((TextView) shadowOf(dialog).getView()).getText().toString());
        // The positive button reads No, so it is the one that keeps the app running.
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !dialog.isShowing());
        assertFalse(player.isFinishing());

        JniCommunicator.openQuitDialog();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        // Yes sits on the negative button; pressing it must send QuitProcess to the engine and
        // exit with status 0.
        assertEquals("Yes", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(Host.engine().contains("QuitProcess"));
        assertEquals(Integer.valueOf(0), Host.exitStatus(() -> {
            again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs posted work while exits are still blocked, so an exit made from the looper is
            // trapped too.
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(Host.engine().contains("QuitProcess"));
    }

    @Test
    public void videoOverlayPlaysPausesResumesAndStops() {
        // An id with no video yet: pause, resume and stop do nothing.
        JniCommunicator.pauseVideo(6);
        APSUtil.ResumeVideo(6);
        JniCommunicator.stopVideo(6);

        // The video is named by a path relative to the external data, and it resolves to intro.mp4
        // in the project's external directory.
        APSUtil.PreloadVideoData(5, "APP00005/intro.mp4");
        APSUtil.SetupVideoPlayer(5, false, 10, 20, 100, 50);
        JniCommunicator.playVideo(5);
        VideoView video = (VideoView) overlay(5);
        assertEquals(root, video.getParent().getParent());
        assertEquals(ArtPigCocosActivity.getProject().getExternalDirectory() + "/intro.mp4",
                shadowOf(video).getVideoPath());
        assertPlace(video, 10, 20, 100, 50);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        JniCommunicator.seekVideoToTime(5, 3.5f);
        // Right after the seek, the reported time is the seek target of 3.5 seconds.
        assertEquals(3.5f, JniCommunicator.getCurrentVideoTime(5), 0);
        JniCommunicator.pauseVideo(5);
        // A seek to 1 while paused does not change the reported time, which still reads 3.5 after
        // the resume.
        APSUtil.seekVideoToTime(5, 1);
        APSUtil.ResumeVideo(5);
        assertEquals(3.5f, APSUtil.GetCurrentVideoTime(5), 0);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The looper is idled so that layout runs before the video's window location is read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        video.getLocationInWindow(at);
        // Touching inside the video forwards its tag 5 to the engine for both the down and the up
        // event.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        assertTrue(Host.engine().contains("jniTouchBeganForUICode 5"));
        assertTrue(Host.engine().contains("jniTouchEndedForUICode 5"));

        APSUtil.StopVideo(5);
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        // After the stop, only one child remains in root, so the video's container is removed
        // along with it.
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void webOverlayKeepsLinksInside() {
        // Here the size comes before the position: width 300 and height 200 at x 10 and y 20.
        JniCommunicator.setupWebView(7, true, 300, 200, 10, 20);
        JniCommunicator.loadWebURL(7, "http://localhost/start.html");
        WebView web = (WebView) overlay(7);
        assertEquals(root, web.getParent().getParent());
        assertPlace(web, 10, 20, 300, 200);
        assertEquals("http://localhost/start.html", shadowOf(web).getLastLoadedUrl());
        // The client answers true and loads the link into the same view, so the new page becomes
        // the last loaded URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/next.html"));
        assertEquals("http://localhost/next.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void textOverlayHidesFadesAndGoes() {
        // Same argument order as the web view: a size of 200x40, then x 10 and y 20.
        JniCommunicator.setupTextEdit(8, "Your name", true, 200, 40, 10, 20);
        EditText edit = (EditText) overlay(8);
        assertEquals(root, edit.getParent().getParent());
        assertEquals("Your name", edit.getText().toString());
        assertPlace(edit, 10, 20, 200, 40);

        JniCommunicator.setViewHidden(8, true);
        // Hidden means INVISIBLE, not GONE, so the field keeps its place in the layout.
        assertEquals(View.INVISIBLE, edit.getVisibility());
        APSUtil.setViewHidden(8, false);
        assertEquals(View.VISIBLE, edit.getVisibility());
        JniCommunicator.setViewAlpha(8, 0.5f);
        // Alpha 0.5 becomes a white background of alpha 127, since 0.5 times 255 is 127.5, rounded
        // down.
        assertEquals(Color.argb(127, 255, 255, 255), ((ColorDrawable) edit.getBackground()).getColor());
        JniCommunicator.setupTextEdit(9, "Other", true, 200, 40, 10, 80);
        APSUtil.RemoveView(8);
        // With text overlay 9 added and 8 removed, root holds two children and overlay 9 is still
        // placed in it.
        assertEquals(2, root.getChildCount());
        assertEquals(root, overlay(9).getParent().getParent());
    }

    @Test
    public void adOverlayTakesSizeCodeAndUnit() {
        AdSize[] sizes = {AdSize.BANNER, AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, AdSize.SMART_BANNER};
        for (int code = 0; code < 4; code++) {
            // Size codes 0 to 3 pick banner, large banner, medium rectangle and smart banner;
            // while ADMOB_TEST_MODE is true, the unit passed in is replaced by a fixed one.
            JniCommunicator.setupAdView(20 + code, "ca-unit-given", code, true, 0, 0, 320, 50);
            AdView ad = (AdView) overlay(20 + code);
            assertEquals(sizes[code], ad.getAdSize());
            assertEquals("ca-app-pub-3940256099942544/6300978111", ad.getAdUnitId());
            assertTrue(ad.isAttachedToWindow());
        }
        // Turned off only inside the try, so the static flag is back on for later tests even when
        // an assertion fails.
        CommonAppInfoBase.ADMOB_TEST_MODE = false;
        try {
            JniCommunicator.setupAdView(30, "ca-unit-given", 0, true, 0, 0, 320, 50);
            assertEquals("ca-unit-given", ((AdView) overlay(30)).getAdUnitId());
        } finally {
            CommonAppInfoBase.ADMOB_TEST_MODE = true;
        }
    }

    @Test
    public void progressIndicatorShowsFramesOrSpinner() throws Exception {
        File dir = new File(ProjectManager.getSharedTempDirectory());
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The frames are files named by a shared prefix plus an index and .png: wait0.png and
        // wait1.png.
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "wait" + i + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Two frames of 120 ms each, read from the prefix that the indices are appended to.
        JniCommunicator.setProgressIndicator(dir + "/wait", 2, 120f);
        JniCommunicator.showProgressIndicator();
        // The indicator is found by a fixed id; after it is hidden, no view with that id is left
        // in root.
        ViewGroup shown = root.findViewById(ExternalViewManager.PROGRESS_INDICATOR);
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) shown.getChildAt(0)).getDrawable();
        assertEquals(2, frames.getNumberOfFrames());
        assertEquals(120, frames.getDuration(1));
        APSUtil.HideProgressIndicator();
        assertNull(root.findViewById(ExternalViewManager.PROGRESS_INDICATOR));

        // With the frame animation cleared, the indicator shows a ProgressBar spinner instead.
        ExternalViewManager.animation = null;
        APSUtil.ShowProgressIndicator();
        shown = root.findViewById(ExternalViewManager.PROGRESS_INDICATOR);
        assertTrue(shown.getChildAt(0) instanceof ProgressBar);
        JniCommunicator.hideProgressIndicator();
        assertNull(root.findViewById(ExternalViewManager.PROGRESS_INDICATOR));
    }

    @Test
    public void urlOpensInTheBrowser() {
        JniCommunicator.displayWebView("http://localhost/help");
        // The browser intent is started only after a looper run, so it is awaited.
        Host.idleUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent view = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost/help"), view.getData());
    }
}
