/*
 * Copies caller-supplied streams behind a progress dialog. The base IOStreamManager runs the copy
 * task; willProgressStart shows the dialog, progress fills it, and didProgressDone dismisses it
 * after the parent has handled completion. A dialog passed in by the caller is used as it is,
 * except that it is made indeterminate and its cancel listener is replaced.
 */
package com.torlalio.artpiglib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.InputStream;
import java.io.OutputStream;

public class DialogIOProgressManager extends IOStreamManager {

    ProgressDialog mProgressDialog;

    public DialogIOProgressManager(Context context, TaskDelegate delegate,
            InputStream srcStream, OutputStream dstStream, long downloadSize,
            boolean needWakeLock, ProgressDialog progressDialog) {
        super(context, delegate, srcStream, dstStream, downloadSize,
                needWakeLock);

        if (progressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("Downloading...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
        } else {
            mProgressDialog = progressDialog;
        }
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the copy task, which stops before writing its next
                // chunk.
                _task.cancel(true);
            }
        });
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void willProgressStart() {
        super.willProgressStart();

        mProgressDialog.show();
    }

    @Override
    public void progress(float percentage) {
        super.progress(percentage);

        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        // The cast truncates, so 37.9 percent shows as 37.
        mProgressDialog.setProgress((int) percentage);
    }

    @Override
    public void didProgressDone(int state, String message) {
        super.didProgressDone(state, message);
        mProgressDialog.dismiss();
    }
}
