/*
 * Copies a list of asset files into a target directory, each on its own background thread, and
 * maps asset paths to the copied paths. asynCopyFiles adds one Media entry per name to a map keyed
 * by asset path; getExternalFilePath and waitForAllCopy block on an entry's monitor until its
 * thread marks it ready. waitForAllCopy then writes acm.json with the installed version name and
 * every entry. loadACMFile reads that file back into the same map and reports whether its version
 * matches the installed one, so a caller can skip copying.
 */
package com.torlalio.artpiglib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetCopyManager {
	/**
	 * Keys are full asset paths, such as "proj/a.mp4" for directory "proj" and name "a.mp4";
	 * readJson and asynCopyFiles both fill it.
	 */
	HashMap<String,Media> mDataSet = new HashMap<String,Media>();
	Context mContext;
	String mAssetDirectory;
	String mTargetDirectory;
	ArrayList<String> mFileList;
	String mVersionName;
	static final String LOGTAG = "AssetCopyManager";
	
	static final String json_assetMediaKey = "asset_media";
	static final String json_appVersionKey = "app_version";
	static final String json_fileTypeKey = "file_type";
	static final String json_listKey = "list";
	
	public AssetCopyManager(Context context,String assetDirectory, String targetDirectory,ArrayList<String> videoList)
	{
		mContext = context;
		mAssetDirectory = assetDirectory;
		mTargetDirectory = targetDirectory;
		mFileList =  videoList;
		if(mFileList == null)
			mFileList = new ArrayList<String>();
	}
	
	public boolean loadACMFile()
	{
		try {
			readJson(getACMJsonFilePath());
			// Any failure, such as a missing file, bad JSON or a missing version key, falls to the
			// catch and gives false; entries read before a version mismatch stay in the map.
			if(mVersionName.equals(getActiveVersionName()))
			{
				return true;
			}
			else
			{
				Log.e(LOGTAG, "acm file exists.");
			}
		} catch (Exception e) {}
		return false;
	}
	
	
	public void asynCopyFiles()
	{

		//copy asset videos
		try
		{
			File targetDirectory = new File(mTargetDirectory);
			targetDirectory.mkdirs();
		}
		catch (Exception e)
		{
		}
		for (int i = 0; i < mFileList.size(); i++) {
			Media media = new Media();
			media.assetPath = mAssetDirectory + "/" + mFileList.get(i);
			media.copiedPath = mTargetDirectory + "/" + mFileList.get(i);
			// The entry is stored before its thread starts, so a lookup right after this call
			// finds it and goes through waitForMedia instead of getting the asset path back.
			mDataSet.put(media.assetPath, media);
			asynchCopyMedia(media);
		}
	}
	
	public String getExternalFilePath(String assetPath)
	{
		
		// A path not in the map, or given in another form than the key, comes back unchanged
		// without waiting.
		Media media = mDataSet.get(assetPath);
		if(media != null )
		{
			waitForMedia(media);
			assetPath = media.copiedPath;
		}
		return assetPath;
	}
	
	public void waitForAllCopy()
	{
		//wait
		for(Media media : mDataSet.values())
		{
			waitForMedia(media);
		}
		//write json file
		try {
			writeJson(getACMJsonFilePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public String getACMJsonFilePath()
	{
		return mTargetDirectory + "/acm.json";
	}
	
	void waitForMedia(Media media)
	{
		// The copy thread holds this same monitor for the whole copy, so a caller arriving
		// mid-copy blocks on entry and then sees isReady true; a caller that reaches wait first is
		// released by the thread's notifyAll.
		synchronized (media) {
			if(!media.isReady)
			{
				try {
					media.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	void asynchCopyMedia(final Media media)
	{
		Runnable runnable = new Runnable() {

			public void run() {
				
				synchronized (media) {
					media.isReady = false;
					try {
						InputStream is = mContext.getAssets().open(media.assetPath);
						copyInputStreamToFile(is, new File(media.copiedPath));
						media.isReady = true;
						media.notifyAll();
						Log.e(LOGTAG, "copy file:" + media.assetPath + " to:" + media.copiedPath);
					} catch (IOException e) {
						e.printStackTrace();
						// A file that could not be copied comes back under its asset path, as paths
						// not in the set do, and its waiters are released.
						media.copiedPath = media.assetPath;
						media.isReady = true;
						media.notifyAll();
					}
				}
				
			}
		};
		
		new Thread(runnable).start();
		
	}
	
    private static void copyInputStreamToFile( InputStream ins, File file ) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream( file );
            // Reads in 1024-byte chunks until read returns no more bytes.
            byte[] buf = new byte[ 1024 ];
            int len;
            while((len=ins.read(buf))>0)
            {
                out.write( buf, 0, len );
            }
            out.close();
            ins.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(ins);
            // Both streams are closed quietly before the exception is rethrown; catching Exception
            // can still rethrow here because the try only throws IOException or unchecked
            // exceptions.
            throw e;
        }
    }
    
    String getActiveVersionName()
    {
    	// Null when the package is not found, which makes the version check in loadACMFile fail.
    	String name = null;
    	try {
			 name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
    	return name;
    }
	void writeJson(String jsonFilePath) throws IOException, JSONException
	{
		JSONObject jsonObj = new JSONObject();
		
		JSONArray jsonArray = new JSONArray();
		jsonObj.put(json_assetMediaKey, jsonArray);
		// JSONObject.put with a null value removes the key, so a null version writes no
		// app_version and a later readJson throws at getString.
		jsonObj.put(json_appVersionKey, getActiveVersionName());
		
		JSONObject fileInfo = new JSONObject();
		jsonArray.put(fileInfo);
		
		// Every entry goes under one group typed mp4; readJson reads every group's list and
		// ignores file_type.
		fileInfo.put(json_fileTypeKey, "mp4");
		
		JSONArray list = new JSONArray();
		fileInfo.put(json_listKey, list);
		
		for(Media m : mDataSet.values())
		{
			list.put(m.toJSON());
		}
		
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(jsonFilePath), "UTF8"));
		out.append(jsonObj.toString());
		out.flush();
		out.close();
	}
	
	void readJson(String jsonFilePath) throws IOException, JSONException
	{
		File jsonFile = new File(jsonFilePath);

		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile),"UTF8"));
		String jsonTxt = IOUtils.toString( in );
		in.close();
		JSONObject json = new JSONObject(jsonTxt);
		mVersionName = json.getString(json_appVersionKey);
		JSONArray jsonArray = json.getJSONArray(json_assetMediaKey);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONArray list = jsonArray.getJSONObject(i).getJSONArray(json_listKey);
			for (int j = 0; j < list.length(); j++) {
				Media media = new Media(list.getJSONObject(j));
				mDataSet.put(media.assetPath, media);
			}
		}


	}
}
