/*
 * Runs the download, stream copy and unzip tasks against a local HTTP server and temporary files,
 * checking the final state each reports to its TaskDelegate, the written bytes and the progress
 * dialog. The server answers /missing with 404, /moved with a redirect to /file and every other
 * path with a 20000 byte body; /slow holds back all but the first 4096 bytes until the release
 * latch opens. Each task reports through delegate into states, and awaitState waits for the first
 * entry.
 */
package com.torlalio.artpiglib.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sun.net.httpserver.HttpServer;
import com.torlalio.artpiglib.Host;
import com.torlalio.artpiglib.UtilVer2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Download, copy and unzip with progress dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Payload the server sends for any served path; all zeros except where a test sets a byte.
     */
    static final byte[] BODY = new byte[20000];

    Activity activity;
    File dir;
    HttpServer server;
    /**
     * Holds the /slow response after its first 4096 bytes until counted down.
     */
    CountDownLatch release = new CountDownLatch(1);
    List<Integer> states = new ArrayList<Integer>();
    /**
     * Records each status the task reports, in order.
     */
    TaskDelegate delegate = (result, status) -> states.add(status);

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/missing")) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path.equals("/moved")) {
                exchange.getResponseHeaders().set("Location", "/file");
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, BODY.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    // The first 4096 bytes are flushed before any wait, so a client sees progress
                    // above zero while /slow is held.
                    out.write(BODY, 0, 4096);
                    out.flush();
                    if (path.equals("/slow")) {
                        release.await();
                    }
                    out.write(BODY, 4096, BODY.length - 4096);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Opening the latch lets a handler still blocked on /slow finish before the server stops.
        release.countDown();
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void awaitState() {
        Host.idleUntil(() -> !states.isEmpty());
    }

    @Test
    public void downloadSavesTheFileWithProgress() throws Exception {
        // A nonzero last byte shows the whole body reached the file, not just a zero-filled file
        // of the right length.
        BODY[19999] = 7;
        File file = new File(dir, "download.bin");
        assertFalse(UtilVer2.existsFile(url("/missing")));
        // /moved redirects to /file, so a completed download shows the redirect was followed.
        new DialogHttpDownloader(activity, delegate, url("/moved"), file.getPath(), true, null).execute();
        awaitState();
        assertEquals(Integer.valueOf(TaskDelegate.STATE_COMPLETED), states.get(0));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // On completion the dialog reads 100 and is no longer showing.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notFoundIsOneErrorWithTheServersMessage() throws Exception {
        List<String> messages = new ArrayList<String>();
        // The override captures each message passed to didProgressDone before the normal handling.
        new DialogHttpDownloader(activity, delegate, url("/missing"), new File(dir, "none").getPath(), true, null) {
            @Override
            public void didProgressDone(int state, String message) {
                messages.add(message);
                super.didProgressDone(state, message);
            }
        }.execute();
        awaitState();
        // The pause and second idle give a late second report time to arrive, so the size check
        // shows the error is reported only once.
        Thread.sleep(200);
        Host.idleUntil(() -> true);
        assertEquals(1, states.size());
        assertEquals(Integer.valueOf(TaskDelegate.STATE_ERROR), states.get(0));
        // The message carries the server's status code and reason text.
        assertEquals("Server returned HTTP 404 Not Found", messages.get(0));
    }

    @Test
    public void cancellingTheDialogCancelsTheDownload() throws Exception {
        new DialogHttpDownloader(activity, delegate, url("/slow"), new File(dir, "slow.bin").getPath(), true, null).execute();
        // Progress above zero means the first 4096 bytes arrived while the server holds the rest,
        // so the cancel lands mid-download.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() > 0);
        ShadowDialog.getLatestDialog().cancel();
        // Releasing the server lets the interrupted response end; the reported state must still be
        // cancelled.
        release.countDown();
        awaitState();
        assertEquals(Integer.valueOf(TaskDelegate.STATE_CANCELLED), states.get(0));
    }

    @Test
    public void streamCopyReportsProgressAndErrors() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The total length lets the copy compute a percentage, which ends at 100 once all 20000
        // bytes are copied.
        new DialogIOProgressManager(activity, delegate, new ByteArrayInputStream(BODY), out, BODY.length, false, null).execute();
        awaitState();
        assertEquals(Integer.valueOf(TaskDelegate.STATE_COMPLETED), states.get(0));
        assertArrayEquals(BODY, out.toByteArray());
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

        states.clear();
        // A null input stream makes the copy report an error.
        new IOStreamManager(activity, delegate, null, out, 0, false).execute();
        awaitState();
        assertEquals(Integer.valueOf(TaskDelegate.STATE_ERROR), states.get(0));
    }

    /**
     * Writes a zip whose arguments alternate entry name and UTF-8 text, e.g. ("two.txt",
     * "second"); a name ending in "/" makes a directory entry.
     */
    static File zip(File file, String... namesAndTexts) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipUnpacksFoldersAndRefusesEscapes() throws Exception {
        File target = new File(dir, "unpacked");
        // Holds a directory entry, a file inside it and a top-level file, so folders and nesting
        // are both unpacked.
        File archive = zip(new File(dir, "good.zip"), "scenes/", "", "scenes/one.txt", "first", "two.txt", "second");
        new DialogUnzipManager(activity, delegate, archive.getPath(), target.getPath(), false, null).execute();
        awaitState();
        assertEquals(Integer.valueOf(TaskDelegate.STATE_COMPLETED), states.get(0));
        assertEquals("first", new String(Files.readAllBytes(new File(target, "scenes/one.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(target, "two.txt").isFile());
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

        states.clear();
        // The "../" name points outside target; unzipping must report an error and leave no
        // escaped.txt in dir, target's parent.
        File evil = zip(new File(dir, "evil.zip"), "../escaped.txt", "outside");
        new UnzipManager(activity, delegate, evil.getPath(), target.getPath(), false).execute();
        awaitState();
        assertEquals(Integer.valueOf(TaskDelegate.STATE_ERROR), states.get(0));
        assertFalse(new File(dir, "escaped.txt").exists());
    }
}
