/*
 * Downloads one URL to a file behind a progress dialog. execute starts the IOStreamTask owned by
 * IOStreamManager. On that task's background thread, prepareProgressInBackground opens the
 * connection and gives the task the size, the response stream and a file stream. The task then
 * copies the data, and its progress and completion calls update and dismiss the dialog. Cancelling
 * the dialog cancels the task.
 */
package com.torlalio.artpiglib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DialogHttpDownloader extends IOStreamManager {

    ProgressDialog _progressDialog;

    String _srcUrl;
    String _filePath;

    HttpURLConnection _connection;

    boolean _reported;

    public DialogHttpDownloader(Context context, TaskDelegate delegate,
            String srcUrl, String filePath, boolean needWakeLock,
            ProgressDialog progressDialog) {
        super(context, delegate, needWakeLock);

        _srcUrl = srcUrl;
        _filePath = filePath;

        if (progressDialog == null) {
            _progressDialog = new ProgressDialog(context);
            _progressDialog.setMessage("Downloading...");
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _progressDialog.setCancelable(true);
        } else {
            _progressDialog = progressDialog;
        }
        // The bar stays indeterminate until the first progress call, which comes only when the
        // content length is known and positive.
        _progressDialog.setIndeterminate(true);
        _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                _task.cancel(true);
            }
        });
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void prepareProgressInBackground() {
        super.prepareProgressInBackground();

        try {
            URL url = new URL(_srcUrl);
            _connection = (HttpURLConnection) url.openConnection();
            _connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (_connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // On a non-200 status no streams are set, so the task then fails on the missing
                // input stream and calls didProgressDone again; _reported drops that second call.
                String errorMessage = "Server returned HTTP "
                        + _connection.getResponseCode() + " "
                        + _connection.getResponseMessage();
                this.didProgressDone(STATE_ERROR, errorMessage);
                return;
            }

            // getContentLength returns -1 when the server sends no length, and the task then
            // publishes no percentage.
            setSize(_connection.getContentLength());
            setInputStream(_connection.getInputStream());
            // If opening the file throws, the input stream is already set, and the swallowed
            // exception surfaces as the task's missing-output-stream error.
            setOutputStream(new FileOutputStream(_filePath));

        } catch (Exception e) {
        }
    }

    @Override
    public void willProgressStart() {
        super.willProgressStart();

        _progressDialog.show();
    }

    @Override
    public void progress(float percentage) {
        super.progress(percentage);

        _progressDialog.setIndeterminate(false);
        _progressDialog.setMax(100);
        // Example: 2048 of 8192 bytes arrives as 25.0 and sets the bar to 25 of 100.
        _progressDialog.setProgress((int) percentage);
    }

    @Override
    public void didProgressDone(int state, String message) {
        // The task ends with an error after a server error was reported: the delegate and the
        // wake lock are done with once.
        if (_reported) {
            return;
        }
        _reported = true;
        super.didProgressDone(state, message);

        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }

        // Disconnecting here runs for every final state, cancellation included.
        if (_connection != null) {
            _connection.disconnect();
        }
    }
}
