package com.torlalio.artpiglib.task;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Extracts the zip at mZipPath under mLocation in the background; returns null on success or the
 * exception text, reported to the listener as completed, error or cancelled.
 */
public class UnzipTask extends AsyncTask<String, Integer, String> {

	//unzip
	private String		mZipPath;
	private String		mLocation;
	private APProgressListener	mListener;
	
	public UnzipTask(APProgressListener listener,String zipPath,String location) {
		mZipPath = zipPath;
		mLocation = location;
		mListener = listener;
	}
	
    @Override
    protected String doInBackground(String... params)
    {
    	ZipInputStream zin = null;
    	BufferedOutputStream fout = null;
    	int BUFFER = 1024 * 4;
    	byte[] buffer = new byte[BUFFER];
     	long cnt = 0;
    	long numOfFile;
    	String err = null;
     	
        try {
    		//Get number of files in order to calculate progress percentage.
    		ZipFile file = new ZipFile(mZipPath);
    		// Counts only files, as cnt below does.
    		numOfFile = 0;
    		for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements(); ) {
    			if (!e.nextElement().isDirectory()) numOfFile++;
    		}
    		file.close();

        	zin = new ZipInputStream(new FileInputStream(mZipPath));
        	ZipEntry ze = null;

        	while ((ze = zin.getNextEntry()) != null) {
        		
                // Cancellation is checked only between entries, so a file already being written is
                // finished first.
                if(isCancelled()) break;      // Cancel unzip !

                // Rejects entries whose name, such as "../x", would resolve outside mLocation;
                // this runs before anything is created.
                if (!isInsideLocation(new File(mLocation, ze.getName()))) {
                    throw new IOException("Entry is outside of the target directory:" + ze.getName());
                }
                
        		if (ze.isDirectory()) {			// Check and create directory
        			checkDir(ze.getName());
        		} else {
            		// Example: the third of 8 files gives 3 * 100 / 8 = 37.5, published as
            		// 37.
            		publishProgress((int)((float)(++cnt * 100) / (float) numOfFile));
                    File f = new File(mLocation, ze.getName());
                    File dir = f.getParentFile();
                    if (!dir.isDirectory()) {
                        if (!dir.mkdirs()) {
                            throw new IOException("Cannot create parent directory:" + dir.getPath());
                        }
                    }
        		
        			fout = new BufferedOutputStream(new FileOutputStream(f));
        			for (long lc = zin.read(buffer); lc != -1; lc = zin.read(buffer)) {
        				fout.write(buffer, 0, (int)lc);
        			}

        			zin.closeEntry();
        			fout.close();
        		}
        	}
		} catch (Exception e) {
            err = e.toString();
		} finally {
            try
            {
                if (zin != null) zin.close();
                if (fout != null) fout.close();
            }
            catch (IOException ex){}
		}

		return err;	
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mListener.willProgressStart();
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        mListener.progress(progress[0]);
    }
    
    @Override
    protected void onCancelled(String error) {
        // Once cancelled, AsyncTask calls this instead of onPostExecute.
        onPostExecute(error);
    }

    @Override
    protected void onPostExecute(final String error) {
        // An error takes precedence over cancellation.
        int state = APProgressListener.STATE_COMPLETED;
        
        if (error != null) {
            state = APProgressListener.STATE_ERROR;
        } else if (isCancelled()) {
            state = APProgressListener.STATE_CANCELLED;
        }


        mListener.didProgressDone(state, error);
    }
    
    //Check that a path resolves inside the target location.
    private boolean isInsideLocation(File f) throws IOException
    {
    	String base = new File(mLocation, "").getCanonicalPath();
    	String path = f.getCanonicalPath();
    	// The trailing separator keeps a sibling like "/data/app2" from matching base "/data/app".
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	return path.equals(base) || path.startsWith(prefix);
    }

    //Check and make a directory.
    private void checkDir(String dir)
    {
    	File f = new File(mLocation+"/"+dir);
    	
    	if (!f.isDirectory()) {
    		f.mkdirs();
    	}
    }
}
