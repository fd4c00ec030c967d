/*
 * Exercises the device services the player offers the engine, through both the JniCommunicator and
 * the APSUtil entry points. These cover voice recording length, folder creation and volume, slide
 * animations, gallery and camera import, screen capture, image masking, sharing choosers and the
 * wait dialog. Each test starts the player through Host.startPlayer and works inside the shared
 * temp directory that JniCommunicator reports. Asynchronous results are checked through the
 * engine's notifyMessage replies with Host.engine and Host.idleUntil; synchronous ones are checked
 * from return values or from the files written. The helpers png and dy build input images and
 * sample animation offsets, and the Gallery provider feeds a picked image's path to the import
 * flow.
 */
package com.torlalio.artpiglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.velvevio.hospital.host.HostGL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Voice, folders, volume, animations, photos, images, sharing. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Kept so a test can drive pause and resume, which the photo import needs before it replies.
     */
    ActivityController<ArtPigCocosActivity> controller;
    ArtPigCocosActivity player;
    File dir;

    @Before
    public void setUp() throws Exception {
        controller = Host.startPlayer();
        player = controller.get();
        // Every file a test writes lives under this directory.
        dir = new File(JniCommunicator.getSharedTempDirectory());
    }

    /**
     * Writes colors as a width by height ARGB bitmap, encoded as JPEG when the name ends in .jpg
     * and as PNG otherwise. colors must hold exactly width*height values, row by row. Quality 100
     * keeps PNG exact, but JPEG stays lossy and has no alpha, so JPEG inputs suit only size
     * checks.
     */
    static File png(File file, int width, int height, int... colors) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void voiceRecordingAnswersItsLength() {
        String path = new File(dir, "voice.m4a").getPath();
        // The recorded file's length is the host's part.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(2500, 0));
        // The media player is told this path lasts 2500 ms, so stopping a recording made to it
        // answers 2500.
        JniCommunicator.startRecordingVoice(path);
        assertEquals(2500f, JniCommunicator.stopRecordingVoice(), 0);
        APSUtil.StartRecordingVoice(path);
        // A second start while a recording is running: the following stop still answers the first
        // path's 2500, so the second start did not replace it.
        APSUtil.StartRecordingVoice(new File(dir, "never.m4a").getPath());
        assertEquals(2500f, APSUtil.StopRecordingVoice(), 0);
        // A stop with no recording in progress answers 0.
        assertEquals(0f, JniCommunicator.stopRecordingVoice(), 0);
        // A file the player cannot open has no length.
        JniCommunicator.startRecordingVoice(new File(dir, "unplayable.m4a").getPath());
        assertEquals(0f, JniCommunicator.stopRecordingVoice(), 0);
        APSUtil.StartRecordingVoice(new File(dir, "unplayable.m4a").getPath());
        assertEquals(0f, APSUtil.StopRecordingVoice(), 0);
    }

    @Test
    public void foldersAndVolume() {
        // The shared temp directory is the hidden .temp folder under the external package
        // directory.
        assertEquals(ProjectManager.getExternalPackageDirectory() + "/.temp", JniCommunicator.getSharedTempDirectory());
        JniCommunicator.createDirectory(dir + "/photos");
        APSUtil.CreateDirectory(dir + "/voices");
        assertTrue(new File(dir, "photos").isDirectory() && new File(dir, "voices").isDirectory());

        // With the music stream set to 15, both entry points must read back 1 within 1e-6.
        player.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        assertEquals(1f, JniCommunicator.getDeviceVolume(), 1e-6);
        assertEquals(1f, APSUtil.GetDeviceVolume(), 1e-6);
    }

    /** Vertical move of a 100x50 view in a 400x800 parent at time t of the animation. */
    static float dy(Animation animation, long t) {
        // The view is 100x50 in a 400x800 parent, and relative slide values resolve against these
        // sizes: one view height is 50 and one parent height is 800.
        animation.initialize(100, 50, 400, 800);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(t, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // Only the Y translation of the transformation matrix is returned; horizontal movement is
        // not checked.
        return values[Matrix.MTRANS_Y];
    }

    @Test
    public void slideAnimationsMoveAsNamed() {
        Animation[][] both = {
            {JniCommunicator.getAnimToptoNormal(300), JniCommunicator.getAnimNormaltoTop(300),
                JniCommunicator.getAnimNormaltoBottom(300), JniCommunicator.getAnimBottomtoNormal(300)},
            {APSUtil.getAnimToptoNormal(300), APSUtil.getAnimNormaltoTop(300),
                APSUtil.getAnimNormaltoBottom(300), APSUtil.getAnimBottomtoNormal(300)}};
        // Expected start and end Y, in the order of the array above: from -50 to 0, from 0 to -50,
        // from 0 to 800, and from 800 to 0. Here 50 is the view height and 800 is the parent
        // height.
        float[][] fromTo = {{-50, 0}, {0, -50}, {0, 800}, {800, 0}};
        for (Animation[] anims : both) {
            for (int i = 0; i < 4; i++) {
                assertEquals(300, anims[i].getDuration());
                // Sampled at time 0 and at the full 300 ms, with a 0.01 tolerance.
                assertEquals(fromTo[i][0], dy(anims[i], 0), 0.01);
                assertEquals(fromTo[i][1], dy(anims[i], 300), 0.01);
            }
        }
    }

    /** The gallery: answers a picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before setupContentProvider creates the provider; every
         * query answers this one row, whatever the uri.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Offers only the DATA column, which holds the picked image's file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert answers null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedPhotoIsTurnedAndSavedAndCancelFails() throws Exception {
        // A solid 40 by 20 image; after the 90 degree EXIF turn, the saved copy must be 20 wide
        // and 40 tall.
        int[] pixels = new int[40 * 20];
        java.util.Arrays.fill(pixels, 0xff2060c0);
        Gallery.path = png(new File(dir, "taken.jpg"), 40, 20, pixels).getPath();
        ExifInterface exif = new ExifInterface(Gallery.path);
        // Only the orientation tag changes and the pixels stay 40x20, so the swapped size can come
        // only from applying the tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Robolectric.setupContentProvider(Gallery.class, "media");

        String save = dir + "/imported/photo.png";
        JniCommunicator.importPhotoLibrary(save, "photoOk", "photoFail");
        // The import starts a pick activity for result, and the test answers it itself.
        ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(ArtPigCocosActivity.ALBUM_REQUEST_CODE, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The result alone does not yet bring a reply.
        assertFalse(Host.engine().contains("notifyMessage photoOk"));
        // Pausing and resuming the activity lets the import finish, after which the saved file is
        // decoded.
        controller.pause().resume();
        Host.idleUntil(() -> Host.engine().contains("notifyMessage photoOk"));
        Bitmap saved = BitmapFactory.decodeFile(save);
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());

        APSUtil.ImportCamera(dir + "/camera.png", "camOk", "camFail");
        ShadowActivity.IntentForResult camera = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(ArtPigCocosActivity.CAMERA_REQUEST_CODE, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled capture with no data intent must end in the failure reply.
        shadowOf(player).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        Host.idleUntil(() -> Host.engine().contains("notifyMessage camFail"));
    }

    @Test
    public void screenCaptureSavesPngOrFails() throws Exception {
        // HostGL.install is called before capturing.
        HostGL.install();
        File shot = new File(dir, "shot.png");
        // The reply is checked right after the call, with no looper run, so the capture answers
        // synchronously. The saved file is 4 by 3, matching the last pair of arguments.
        JniCommunicator.captureScreen(shot.getPath(), "capOk", "capFail", 0, 0, 8, 6, 4, 3);
        assertTrue(Host.engine().contains("notifyMessage capOk"));
        Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
        assertEquals(4, saved.getWidth());
        assertEquals(3, saved.getHeight());
        assertEquals(0xff000000, saved.getPixel(3, 2));
        // A path inside a folder that does not exist makes the save end in the failure reply.
        APSUtil.CaptureScreen(dir + "/missing/shot.png", "capOk2", "capFail2", 0, 0, 8, 6, 8, 6);
        assertTrue(Host.engine().contains("notifyMessage capFail2"));

        // GL reads RGBA bytes; a half-clear green pixel keeps its alpha.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, args) -> {
            ((IntBuffer) args[6]).put(0, 0x8000ff00);
            return null;
        });
        // Taken as RGBA bytes lowest first, 0x8000ff00 is R 00, G ff, B 00 and A 80, which in ARGB
        // is again 0x8000ff00: a half-transparent green that must come back unchanged.
        assertEquals(0x8000ff00, UtilVer2.SavePixels(0, 0, 1, 1, gl).getPixel(0, 0));
    }

    @Test
    public void imageMaskTakesSourceColoursAndMaskAlpha() throws Exception {
        // Source pixels, row by row: red and green in the top row, blue and white below.
        File source = png(new File(dir, "source.png"), 2, 2, 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff);
        // A 1x1 mask of alpha 0x80, smaller than the 2x2 source; the white pixel at (1,1) is
        // expected to come out with alpha 0x80 and its colour kept.
        File halfMask = png(new File(dir, "half.png"), 1, 1, 0x80000000);
        // Only the mask's top-right pixel is half transparent, so only the green pixel at (1,0)
        // should take alpha 0x80.
        File mask = png(new File(dir, "mask.png"), 2, 2, 0xff000000, 0x80000000, 0xff000000, 0xff000000);
        String out = dir + "/masked.png";
        JniCommunicator.imageMask(source.getPath(), halfMask.getPath(), out, "maskOk", "maskFail");
        // The masking runs off the calling thread: the reply is absent right after the call and
        // appears only after idling.
        assertFalse(Host.engine().contains("notifyMessage maskOk"));
        Host.idleUntil(() -> Host.engine().contains("notifyMessage maskOk"));
        Bitmap masked = BitmapFactory.decodeFile(out);
        assertEquals(0x80, masked.getPixel(1, 1) >>> 24);
        assertEquals(0xffffff, masked.getPixel(1, 1) & 0xffffff);

        String out2 = dir + "/masked2.png";
        APSUtil.ImageMask(source.getPath(), mask.getPath(), out2, "mask2Ok", "mask2Fail");
        Host.idleUntil(() -> Host.engine().contains("notifyMessage mask2Ok"));
        masked = BitmapFactory.decodeFile(out2);
        // ORing in 0xff000000 compares the RGB of (1,0) apart from its alpha, which the next line
        // checks is 0x80.
        assertEquals(0xff00ff00, masked.getPixel(1, 0) | 0xff000000);
        assertEquals(0x80, masked.getPixel(1, 0) >>> 24);
        // Where the mask is opaque, the source pixel passes unchanged, so blue stays 0xff0000ff.
        assertEquals(0xff0000ff, masked.getPixel(0, 1));

        // A missing source ends in the failure notification.
        JniCommunicator.imageMask(dir + "/none.png", halfMask.getPath(), out, "maskOk3", "maskFail3");
        APSUtil.ImageMask(dir + "/none.png", mask.getPath(), out2, "maskOk4", "maskFail4");
        // Both failure replies are awaited in one condition, so the order they arrive in does not
        // matter.
        Host.idleUntil(() -> Host.engine().contains("notifyMessage maskFail3") && Host.engine().contains("notifyMessage maskFail4"));
    }

    @Test
    public void sharingStartsChoosers() {
        // The chooser wraps the actual share intent in EXTRA_INTENT, which is where the content
        // type is read from.
        ArtPigCocosActivity.shareTextUrl();
        Intent text = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        ArtPigCocosActivity.shareImage();
        Intent image = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());

        // Two apps that handle plain-text sends; only the first package is expected among the
        // chooser's initial intents.
        for (String pkg : new String[] {"com.twitter.android", "org.example.notes"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Share";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            info.nonLocalizedLabel = pkg;
            // Registered for a text/plain ACTION_SEND intent, so a package manager query for such
            // an intent lists both apps.
            shadowOf(player.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        player.ActivitysendSns();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Object[] apps = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Only one of the two resolved apps is offered, as a LabeledIntent from its package
        // carrying the expected extra text.
        assertEquals(1, apps.length);
        LabeledIntent twitter = (LabeledIntent) apps[0];
        assertEquals("com.twitter.android", twitter.getSourcePackage());
        assertEquals("twitter", twitter.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void waitDialogShowsAndCloses() {
        // The dialog shows at once with no looper run, and launchRingDialogOff dismisses that same
        // dialog.
        ArtPigCocosActivity.launchRingDialog();
        Dialog ring = ShadowDialog.getLatestDialog();
        assertTrue(ring.isShowing());
        ArtPigCocosActivity.launchRingDialogOff();
        assertFalse(ring.isShowing());
    }
}
