/*
 * Copies an input stream to an output stream in 4096-byte chunks on an AsyncTask background thread
 * and reports through an APProgressListener. It calls the start hook on the UI thread before the
 * copy, prepare on the background thread, then percentage updates and a final state.
 * doInBackground returns null for success or cancellation and an error message otherwise, and
 * onPostExecute turns that into a state code.
 */
package com.torlalio.artpiglib.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class IOStreamTask extends AsyncTask<String, Integer, String> {
    public static final String LOGTAG = "";

    private APProgressListener _listener;

    private InputStream _inputStream;
    private OutputStream _outputStream;

    private long _size;

    public IOStreamTask() {
    }

    public IOStreamTask(APProgressListener listener, InputStream srcStream,
            OutputStream dstStream, long downloadSize) {
        _inputStream = srcStream;
        _outputStream = dstStream;
        _listener = listener;
        _size = downloadSize;
    }

    public IOStreamTask(APProgressListener listener) {
        _listener = listener;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        _listener.prepareProgressInBackground();

        // These checks come after prepareProgressInBackground, so a listener can supply the
        // streams there.
        if (_inputStream == null) {
            return "Failed to get input stream";
        }
        if (_outputStream == null) {
            return "Failed to get output stream";
        }

        try {

            byte data[] = new byte[4096];
            long total = 0l;
            int count;
            while ((count = _inputStream.read(data)) != -1) {
                // allow canceling with back button
                if (isCancelled()) {
                    _inputStream.close();
                    return null;
                }
                total += count;
                if (_size > 0l) {
                    // publishing the progress....
                    publishProgress((int) (total * 100l / _size));
                }
                _outputStream.write(data, 0, count);
            }
            return null;
        } catch (Exception e) {
            // cancel(true) can interrupt a blocking read; the resulting message makes
            // onPostExecute report STATE_ERROR rather than STATE_CANCELLED.
            return e.toString();
        } finally {
            try {
                _inputStream.close();
                // If closing the input throws IOException, the output is not closed.
                _outputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        _listener.willProgressStart();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        _listener.progress(progress[0]);
    }

    @Override
    protected void onCancelled(String result) {
        // Once cancelled, AsyncTask calls this instead of onPostExecute.
        onPostExecute(result);
    }

    @Override
    protected void onPostExecute(String result) {
        int state;
        // An error message takes precedence over cancellation; a cancelled run that returned null
        // becomes STATE_CANCELLED.
        if (result != null) {
            state = APProgressListener.STATE_ERROR;
            Log.e(LOGTAG, result);
        } else if (isCancelled()) {
            state = APProgressListener.STATE_CANCELLED;
        } else {
            state = APProgressListener.STATE_COMPLETED;
        }
        _listener.didProgressDone(state, result);
    }

    public InputStream getInputStream() {
        return _inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this._inputStream = inputStream;
    }

    public OutputStream getOutputStream() {
        return _outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this._outputStream = outputStream;
    }

    public APProgressListener getListener() {
        return _listener;
    }

    public void setListener(APProgressListener listener) {
        this._listener = listener;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        this._size = size;
    }
}
