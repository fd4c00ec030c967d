/*
 * Runs an UnzipManager job behind a progress dialog. The dialog is shown when the task starts,
 * becomes a 0 to 100 bar on the first progress call, and is dismissed after the parent has handled
 * completion. A dialog passed in by the caller is reused, but it is made indeterminate and given a
 * new cancel listener.
 */
package com.torlalio.artpiglib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUnzipManager extends UnzipManager {

    ProgressDialog mProgressDialog;

    public DialogUnzipManager(Context context, TaskDelegate delegate,
            String srcFilePath, String dstDirPath, boolean needWakeLock,
            ProgressDialog progressDialog) {
        super(context, delegate, srcFilePath, dstDirPath, needWakeLock);

        if (progressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("Unzipping...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
        } else {
            mProgressDialog = progressDialog;
        }
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog calls cancel(true) on the unzip task held by the parent.
                mUnzipTask.cancel(true);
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
        // The percentage is truncated, so 99.6 shows as 99.
        mProgressDialog.setProgress((int) percentage);
    }

    @Override
    public void didProgressDone(int state, String message) {
        super.didProgressDone(state, message);
        mProgressDialog.dismiss();
    }
}
