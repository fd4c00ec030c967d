/*
 * Exercises the shared utility helpers on Robolectric: loading a project from a folder outside the
 * bundled ones and toggling its download marker, normalizing URLs and probing them against a local
 * HTTP server, converting, cropping, scaling and rotating bitmaps on disk, and drawing a view and
 * the activity window into bitmaps. Each test starts after Host.reset(), and the image test keeps
 * its files in the application's files directory held in dir.
 */
package com.torlalio.artpiglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** External projects, URLs and images. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    File dir;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Writes the bitmap at quality 100, as JPEG when the name ends in ".jpg" and as PNG for any
     * other name, and returns the same file.
     */
    static File save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Returns a new ARGB_8888 bitmap with every pixel set to color, so filled(4, 4, Color.RED) is
     * a 4 by 4 red square.
     */
    static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void externalProjectLoadsAndMarksDownloads() throws Exception {
        // addExternalProject reads project.plist from this folder, so the bundled APP00005 plist
        // is copied in with its ID rewritten to EXT01.
        File folder = new File(ProjectManager.getExternalProjectDirectory("EXT01"));
        folder.mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("APP00005/project.plist")) {
            String plist = new String(in.readAllBytes(), "UTF-8").replace("APP00005", "EXT01");
            Files.write(new File(folder, "project.plist").toPath(), plist.getBytes("UTF-8"));
        }
        APProject project = ProjectManager.addExternalProject("EXT01");
        assertEquals("EXT01", project.getProjectID());
        assertEquals(folder.getPath(), project.getPath());
        assertFalse(project.isInternalProject());
        assertEquals(project, ProjectManager.getProject("EXT01"));
        // EXT02 has no folder or plist, so adding it yields null.
        assertNull(ProjectManager.addExternalProject("EXT02"));
        // Index 1 picks the second dict in the array, whose TITLE is "Two".
        HPListParser list = new HPListParser(new ByteArrayInputStream(("<plist><array><dict><key>TITLE</key><string>One</string>"
                + "</dict><dict><key>TITLE</key><string>Two</string></dict></array></plist>").getBytes("UTF-8")));
        assertEquals("Two", list.getValue(1, "TITLE"));

        ProjectManager.setDownloadMarker("EXT01", true);
        // The marker is a hidden file named after the project ID with a .ver suffix inside the
        // project folder; setting it creates the file and clearing it deletes it.
        File marker = new File(folder, ".EXT01.ver");
        assertEquals(marker.getPath(), ProjectManager.getDownloadMarkerPath("EXT01"));
        assertTrue(marker.exists());
        ProjectManager.setDownloadMarker("EXT01", false);
        assertFalse(marker.exists());
    }

    @Test
    public void urlsAreNormalizedAndChecked() throws Exception {
        assertEquals("http://example.org/app/", UtilVer2.URLConverter(" example.org/app "));
        assertEquals("https://example.org/app/", UtilVer2.URLConverter("https://example.org/app/"));
        assertEquals("http://example.org/pack/", UtilVer2.URLConverter("http://example.org/pack/data.zip"));
        assertEquals("http://files.example.org/tools/gzip/", UtilVer2.URLConverter("http://files.example.org/tools/gzip"));
        assertNull(UtilVer2.URLConverter("  "));

        // Port 0 lets the system pick a free port; the handler answers 200 only for /here.zip and
        // 404 otherwise, with length -1 meaning no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/here.zip") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertTrue(UtilVer2.existsFile(base + "/here.zip"));
            assertFalse(UtilVer2.existsFile(base + "/gone.zip"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void imagesConvertCropScaleAndTurn() throws Exception {
        // jpegToPng writes photo.png beside photo.jpg, keeping the 4 pixel width.
        save(filled(4, 4, Color.RED), new File(dir, "photo.jpg"));
        assertTrue(UtilVer2.jpegToPng(dir.getPath(), "photo.jpg"));
        assertEquals(4, BitmapFactory.decodeFile(dir + "/photo.png").getWidth());
        assertTrue(UtilVer2.convertFormat(dir + "/photo.png", dir + "/again.jpg", "JPEG"));
        // A JPEG stream begins with the byte 0xFF, which shows convertFormat wrote JPEG data.
        assertEquals((byte) 0xFF, Files.readAllBytes(new File(dir, "again.jpg").toPath())[0]);
        // Only the last extension is removed; a name with no dot gives null.
        assertEquals("a.b", UtilVer2.getFileName("a.b.jpg"));
        assertNull(UtilVer2.getFileName("readme"));
        Files.write(new File(dir, "note.jpg").toPath(), "not an image".getBytes("UTF-8"));
        // A .jpg file holding text fails to decode, so the conversion reports false.
        assertFalse(UtilVer2.jpegToPng(dir.getPath(), "note.jpg"));

        // Left half red, right half blue, so a pixel read back tells which half it came from.
        Bitmap halves = filled(40, 20, Color.RED);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                halves.setPixel(x, y, Color.BLUE);
            }
        }
        // The region starts at x 20, inside the blue half, so the first pixel saved is blue;
        // ".png" is appended to the path and the image is 40 wide, like the 40 passed near the
        // end.
        UtilVer2.saveBitmap(halves, dir + "/crop", 20, 0, 20, 10, 40, 20);
        Bitmap cropped = BitmapFactory.decodeFile(dir + "/crop.png");
        assertEquals(40, cropped.getWidth());
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
        // The 20 by 20 region at the origin lies wholly in the red half.
        assertEquals(Color.RED, UtilVer2.cropImage(halves, 0, 0, 20, 20).getPixel(19, 19));

        UtilVer2.SaveBitmapToFileCache(filled(400, 300, Color.GREEN), dir + "/large.png");
        // Scaling to width 100 keeps the aspect ratio: 300 × 100 / 400 = 75.
        Bitmap small = UtilVer2.loadImage(dir + "/large.png", 100);
        assertEquals(100, small.getWidth());
        assertEquals(75, small.getHeight());

        // A 90 degree turn swaps the sides, so 40 by 20 becomes 20 by 40; a mirrored orientation
        // maps to 0 degrees.
        Bitmap turned = UtilVer2.rotate(halves, UtilVer2.exifOrientationToDegrees(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(180, UtilVer2.exifOrientationToDegrees(ExifInterface.ORIENTATION_ROTATE_180));
        assertEquals(0, UtilVer2.exifOrientationToDegrees(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
    }

    @Test
    public void viewsAndScreenBecomeBitmaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        view.setBackgroundColor(Color.BLUE);
        activity.setContentView(view, new FrameLayout.LayoutParams(30, 20));
        // Measure and layout give the view its 30 by 20 size before it is drawn, so the bitmap has
        // that width and the blue background at its centre.
        view.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 30, 20);
        Bitmap bitmap = UtilVer2.viewToBitmap(view);
        assertEquals(30, bitmap.getWidth());
        assertEquals(Color.BLUE, bitmap.getPixel(15, 10));

        Host.idleUntil(() -> true);
        View screen = activity.getWindow().getDecorView();
        // The screenshot is expected to match the decor view's width and height.
        Bitmap shot = UtilVer2.takeScreenshot(activity);
        assertEquals(screen.getWidth(), shot.getWidth());
        assertEquals(screen.getHeight(), shot.getHeight());
    }
}
