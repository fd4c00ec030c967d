/*
 * Static bridge between the native library loaded when the class initializes and the Android side:
 * native code calls these static methods to record voice, drive views kept by ExternalViewManager,
 * request purchases and prices, pick or capture images and mask an image, while the native methods
 * declared at the end carry calls back the other way. The view and indicator methods only forward
 * to the current activity's ExternalViewManager. mediaRecorder and mPath are shared between
 * startRecordingVoice and stopRecordingVoice, and imageMask reports its result by passing a
 * notification name to notifyMessage on the GL thread. SetActivity must run before openQuitDialog
 * or openPurchaseErrDialog, which use mActivity.
 */
package com.torlalio.artpiglib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.torlalio.artpiglib.config.CommonAppInfoBase;
import com.torlalio.artpiglib.config.RCBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JniCommunicator {

	static String LOGTAG = JniCommunicator.class.getName();
    /**
     * Set only by SetActivity and used only by the two dialog methods; the other methods reach the
     * activity through ArtPigCocosActivity.getActivity().
     */
    static ArtPigCocosActivity mActivity;
    /**
     * Non-null while a recording started by startRecordingVoice is running; stopRecordingVoice
     * releases it and sets it back to null.
     */
    static MediaRecorder mediaRecorder;
    static String mPath;
    
    static 
    {
        // Loading here makes the native methods below resolvable as soon as the class is first
        // used; if the library cannot be found, the class fails to initialize.
        System.loadLibrary(CommonAppInfoBase.JNI_LIBRARY_NAME);
    }
    
    public static void SetActivity(ArtPigCocosActivity activity)
    {
        mActivity = activity;
    }

		
	//gl view에 view를 붙이는 새로운 방식
    static ExternalViewManager getExtViewManager()
    {
    	// Looked up through the activity on every call, not cached, so each call uses whatever
    	// ExternalViewManager the current activity holds.
    	return ArtPigCocosActivity.getActivity().getExtViewManager();
    }

	public static void displayWebView(final String url) {
		// Posting to the main looper lets this be called from any thread while startActivity runs
		// on the UI thread. The URL is opened with ACTION_VIEW, so it goes to whatever activity
		// the system resolves for that URI.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				ArtPigCocosActivity.getActivity().startActivity(i);
			}
		});
	}
	
	/**
	 * A call made while recording is active starts no new recorder and keeps the path that
	 * stopRecordingVoice measures.
	 */
	public static void startRecordingVoice(String _path)
    {
    	Log.e(LOGTAG, "StartRecordingVoice1: " + _path);
    	//녹음객체 하나 생성하고 바로 녹음이 가능한 상태로 만든다.
    	if( mediaRecorder == null)
    	{
    		mPath = _path;
    		Log.e(LOGTAG, "new MediaRecorder");
    		mediaRecorder = new MediaRecorder();
    		try {
    			// MediaRecorder needs this order: audio source, then output format, then encoder
    			// and output file, then prepare and start.
    			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
    			mediaRecorder.setOutputFile(_path);
    			mediaRecorder.prepare();
    			mediaRecorder.start();
    			
    		} catch (IOException e) {
    			e.printStackTrace();
    			// A recorder that failed to prepare is let go, so a later start can try again.
    			mediaRecorder.release();
    			mediaRecorder = null;
    		}
    	}
    	else
    	{
    		Log.e(LOGTAG, "MediaRecorder not null ");
    	}
    }
	
	public static float stopRecordingVoice()
    {
    	Log.e(LOGTAG, "StopRecordingVoice");   	
    	// Milliseconds from MediaPlayer.getDuration, returned as a float; 0 when no recording was
    	// active.
    	int duration=0;
    	if(mediaRecorder!=null)
    	{
    		Log.e(LOGTAG, "mediaRecorder.stop()");
    		// A stop right after the start, with nothing recorded, throws; the recorder is still
    		// released.
    		try {
    			mediaRecorder.stop();
    		} catch (RuntimeException e) {
    			e.printStackTrace();
    		}
    		mediaRecorder.release();
    		mediaRecorder = null;
    		
    		Log.e(LOGTAG, "mPath :" + mPath);
    		// The duration is taken by opening the saved file with MediaPlayer after the recorder
    		// has been released. A file the player cannot open gives null, and the length stays 0.
    		MediaPlayer mp = MediaPlayer.create(ArtPigCocosActivity.getContext(),Uri.parse(mPath));
    		if (mp != null) {
    			duration = mp.getDuration();
    			mp.release();
    		}

    		Log.e(LOGTAG, "duration :" + duration);
    	}
    	else
    	{
    		Log.e(LOGTAG, "mediaRecorder.stop() Null");
    	}
    	return duration;
    }
	
	public static void createDirectory(String strPath)
	{
		Log.e(LOGTAG, "CreateDirectory " + strPath);
		try {
			File dir = new File (strPath);
			if (!dir.isDirectory())
			{
				// mkdir makes only the last path element, so the parent must already exist; a path
				// that is already a directory is left alone, and exceptions are only printed.
				dir.mkdir();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static float getDeviceVolume()
	{
		AudioManager audioManager = (AudioManager)ArtPigCocosActivity.getContext().getSystemService(Context.AUDIO_SERVICE);
		int volume_level= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.e(LOGTAG, "GetDeviceVolume volume_level: " + volume_level);
		// The raw stream index as a fraction of its maximum. For example, level 15 of 15 gives 1.0.
		return (float)volume_level / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static Animation getAnimToptoNormal( int nDur )
	{
		// Moves the view vertically from one own height above its place to its place. setFillAfter
		// keeps it at the end position.
		TranslateAnimation translateToNormalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	       
		translateToNormalAnimation.setDuration(nDur);
		translateToNormalAnimation.setFillAfter(true);
        
        return translateToNormalAnimation;
	}
	
	public static Animation getAnimNormaltoTop( int nDur )
	{
		// Reverse of getAnimToptoNormal: from its place to one own height above, held there by
		// setFillAfter.
		TranslateAnimation translateToNormalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
	       
		translateToNormalAnimation.setDuration(nDur);
		translateToNormalAnimation.setFillAfter(true);
        return translateToNormalAnimation;
	}
	
	public static Animation getAnimNormaltoBottom( int nDur )
	{
		// Y is measured against the parent, so the view moves down by the full height of its
		// parent.
		TranslateAnimation translateToNormalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);
	       
		translateToNormalAnimation.setDuration(nDur);
		translateToNormalAnimation.setFillAfter(true);
        return translateToNormalAnimation;
	}
	
	public static Animation getAnimBottomtoNormal( int nDur )
	{
		// Reverse of getAnimNormaltoBottom: starts one parent height below its place and ends in
		// place. X does not move in any of these four animations.
		TranslateAnimation translateToNormalAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f);
	       
		translateToNormalAnimation.setDuration(nDur);
		translateToNormalAnimation.setFillAfter(true);
        return translateToNormalAnimation;
	}
	  
    static public void setProgressIndicator(String image, int nWidth, float nHeight)
    {
    	// The indicator and view calls below only forward to the current ExternalViewManager, with
    	// views named by the integer tag nTag.
    	getExtViewManager().ActivitySetProgressIndicator(image, nWidth, nHeight);
    }
    static public void showProgressIndicator()
    {
    	getExtViewManager().ActivityShowProgressIndicator();
    }
    static public void hideProgressIndicator()
    {
    	getExtViewManager().ActivityHideProgressIndicator();
    }
	
	static public void removeView(int nTag)
	{
		Log.e(LOGTAG, "RemoveVideo " + nTag);
		getExtViewManager().ActivityRemoveView(nTag);
		
	}
	
	static public void setViewHidden(int nTag, boolean bVisible)
	{
		// The flag is passed on unchanged; what true means is decided by
		// ExternalViewManager.setViewHidden.
		getExtViewManager().setViewHidden(nTag, bVisible);
	}
	
	static public void setViewAlpha(int nTag, float alpha)
	{
		getExtViewManager().ActivitysetVideoPlayerAlpha(nTag, alpha);
	}
	
	static public void preloadVideoData(int nTag, String path)
	{
		getExtViewManager().ActivityPreloadVideoData(nTag, path);
	}
	
	static public void setupVideoPlayer(int nTag, boolean nLoop, float nVolume, float  nRate, float   x, float   y)
	{
		// Calls the same setupView as setupExternalView. nLoop, nVolume and nRate go in the
		// positions of visibility, x and y, and x and y in those of width and height.
		getExtViewManager().setupView(nTag, nLoop, nVolume, nRate, x, y);
	}
		
	static public void playVideo(int nTag)
	{
		getExtViewManager().ActivityPlayVideo(nTag);
	}
	
	static public void stopVideo(int nTag)
	{
		getExtViewManager().ActivityStopVideo(nTag);
	}
	
	static public void pauseVideo(int nTag)
	{
		getExtViewManager().ActivityPauseVideo(nTag);
		
	}
	
	static public void resumeVideo(int nTag)
	{
		getExtViewManager().ActivityResumeVideo(nTag);
	}
	
	static public void seekVideoToTime(int nTag, float nTime)
	{
		getExtViewManager().ActivityseekVideoToTime(nTag, nTime);
	}
	
	static public float getCurrentVideoTime(int nTag)
	{
		return getExtViewManager().ActivityGetCurrentVideoTime(nTag);		
	}
	
	static public void setupExternalView(int nTag, boolean bVisible, float nWidth, float nHeight, float  x, float   y)
	{
		// setupView takes position before size, so x and y move ahead of nWidth and nHeight here.
		getExtViewManager().setupView(nTag, bVisible, x, y, nWidth, nHeight);
	}
	
	static public void setupWebView(int nTag, boolean bVisible, float nWidth, float nHeight, float  x, float   y)
	{
		// Same call as setupExternalView, with the same argument order.
		getExtViewManager().setupView(nTag, bVisible, x, y, nWidth, nHeight);
	}
	
	static public void loadWebURL(int nTag, String urlString)
	{
		getExtViewManager().ActivityWebview(nTag, urlString);
	}
	
	static public void setupTextEdit(int nTag, String default_text, boolean bVisible, float width, float height, float xInput, float yInput)
	{
		// SetupTextEdit also takes the position xInput, yInput before width and height.
		getExtViewManager().SetupTextEdit(nTag, default_text, bVisible, xInput, yInput, width, height);
	}
	
	static public void setupAdView(int nTag, String adunitCode, int typeOfAdView, boolean bVisible, float xPos, float yPos, float xWidth, float xHeight)
	{
		getExtViewManager().setupAdView(nTag, adunitCode, typeOfAdView, bVisible, xPos, yPos, xWidth, xHeight);
	}
	
	static public void paymentRequest(String productID, String successCallback, String failCallback, boolean _isLast)
	{
		Log.e(LOGTAG, "PaymentRequest productID: " + productID + " successNotification:" + successCallback + " failureNotification:"+ failCallback);
		 
		try
		{
			// Any exception from BuyItem is printed and dropped, so this method returns nothing to
			// the caller; the outcome is left to the callback names passed on.
			ArtPigCocosActivity.BuyItem(productID, successCallback, failCallback, _isLast);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	static public void addPriceRequestQueue(String productID, String variableName)
	{
		Log.e(LOGTAG, "AddPriceRequestQueue productID:" +productID + " variable:" + variableName);
		// Passes the product and the variable name to cocosPriceRequest; cocosCommitPrice is
		// reached only through commitPriceRequestQueue, as a separate call.
		ArtPigCocosActivity.cocosPriceRequest(productID, variableName);
	}
	
	static public void commitPriceRequestQueue()
	{
		Log.e(LOGTAG, "CommitPriceRequestQueue");
		ArtPigCocosActivity.cocosCommitPrice();
	}
	
	static public void importPhotoLibrary(String saveFilePath, String successNotification, String failureNotification)
	{
		Log.e(LOGTAG, "ImportPhotoLibrary saveFilePath: " + saveFilePath + " successNotification: " + successNotification + " failureNotification: " + failureNotification);
		
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// The path and notification names are kept in static UtilVer2 fields, so only one import
		// can be pending at a time. A later call overwrites an earlier one. The album request code
		// identifies this pick in the activity result.
		UtilVer2.saveFilePath = saveFilePath;
		UtilVer2.successNotification = successNotification;
		UtilVer2.failureNotification = failureNotification;
		
		ArtPigCocosActivity.getActivity().startActivityForResult(intent, ArtPigCocosActivity.ALBUM_REQUEST_CODE);
	}
	
	static public void importCamera(String saveFilePath, String successNotification, String failureNotification)
	{
		Log.e(LOGTAG, "ImportCamera saveFilePath: " + saveFilePath + " successNotification: " + successNotification + " failureNotification: " + failureNotification);
		Intent intent = new Intent();
		// The path goes both into the intent extra named saveFilePath and into UtilVer2, as in
		// importPhotoLibrary.
		intent.putExtra("saveFilePath", saveFilePath);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		UtilVer2.saveFilePath = saveFilePath;
		UtilVer2.successNotification = successNotification;
		UtilVer2.failureNotification = failureNotification;
		
		// The camera request code marks a camera capture. The result is handled with the UtilVer2
		// fields set above.
		ArtPigCocosActivity.getActivity().startActivityForResult(intent, ArtPigCocosActivity.CAMERA_REQUEST_CODE);
	}
	
	static public void captureScreen(String saveFilePath, String successNotification, String failureNotification, float x, float y, float width, float height, float resizedWidth, float resizedHeight)
	{
		Log.e(LOGTAG, "CaptureScreen: saveFilePath" + saveFilePath + " successNotification: " + successNotification + " failureNotification: " + failureNotification + " x: " + x + " y: " + y + " width: " + width + " height: " + height + " resizedWidth:" + resizedWidth + " resizedHeight: " + resizedHeight);
		// Forwards everything to ArtPigCocosActivity.CaptureScreen: the rectangle x, y, width,
		// height, the resized size and the notification names.
		ArtPigCocosActivity.CaptureScreen(saveFilePath, successNotification, failureNotification, x, y, width, height, resizedWidth, resizedHeight);			
	}
	
	static public void imageMask(String sourceFilePath, String maskFilePath, String saveFilePath, final String successNotification, final String failureNotification)
	{
		Log.e(LOGTAG, "[[ImageMask]] sourceFilePath:" + sourceFilePath  + ", maskFilePath:" + maskFilePath  + ", saveFilePath:" + saveFilePath  + ", successNotification:" + successNotification + ", failureNotification:" + failureNotification);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps a full alpha byte per pixel, which the masking below reads from the
		// mask.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		Bitmap source = null;
		Bitmap mask = null;
		
		try
        {
			InputStream is = UtilVer2.getInputStreamFromCommonPath(maskFilePath);
			mask = BitmapFactory.decodeStream(is,null, options);
			is.close();
			
			if(UtilVer2.isExternalPath(sourceFilePath))
			{//메모리 할당 문제로 인아 리사이즈해서 가져온다.
				Point point = ArtPigCocosActivity.getActivity().getScreenDimension();
				// loadImage is given the longer screen side, for example 1920 on a 1080 by 1920
				// screen; other paths are decoded at full size.
				source = UtilVer2.loadImage(sourceFilePath, Math.max(point.x, point.y));
			}else
			{
				is = UtilVer2.getInputStreamFromCommonPath(sourceFilePath);
				source = BitmapFactory.decodeStream(is,null, options);
				is.close();
			}
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
		
		// A failed load above only prints the error, leaving source or mask null; that ends in the
		// failure notification.
		if (source == null || mask == null)
		{
			ArtPigCocosActivity.getActivity().runOnGLThread(new Runnable() 
			{
				public void run() {
					JniCommunicator.notifyMessage(failureNotification);
				}
			});
			return;
		}
		// Both images are read into packed ARGB int arrays, one int per pixel, row after row.
		int[] sourcePixels = new int[source.getHeight() * source.getWidth()];
		source.getPixels(sourcePixels, 0, source.getWidth(),	0, 0, source.getWidth(), source.getHeight());
		int[] maskPixels = new int[mask.getHeight() * mask.getWidth()];
		mask.getPixels(maskPixels, 0, mask.getWidth(),	0, 0, mask.getWidth(), mask.getHeight());
		
		// The mask is stretched to the source size by nearest-neighbour lookup. For a 200-wide
		// source and a 100-wide mask, xScale is 0.5, and x = 151 reads mask column 75.
		double xScale = (double)mask.getWidth() / source.getWidth();
		double yScale = (double)mask.getHeight() / source.getHeight();
		int x,y;
		
		
		int width = source.getWidth();
		int height = source.getHeight();
		
		// The output has the source's size, not the mask's.
		int[] targetPixels  = new int[width * height];
		
		
		Log.e(LOGTAG, "source w:" + source.getWidth()+ ",h:" +source.getHeight() );
		Log.e(LOGTAG, "mask w:" + mask.getWidth()+ ",h:" +mask.getHeight() );
		
		for ( y = 0; y < height; y++) 
		{

			for ( x = 0; x < width; x++) 
			{
				int mx = (int)(x * xScale);
				int my = (int)(y * yScale);
				
				try
				{
					// For example, a mask pixel 0x80xxxxxx over source 0xFF336699 gives
					// 0x80336699. An index that throws leaves that pixel 0, fully transparent, and
					// the loop goes on.
					targetPixels[( y * width) + x] = 
							( sourcePixels[	(y * width) + x]	& 0x00ffffff )| //하위3바이트 배열로 추출
							(maskPixels[	(my * mask.getWidth()) + mx] &0xFF000000); //알파채널로 사용
				}
				catch (Exception e)
				{
					Log.e(LOGTAG, "x:" + x + ",y:" + y + ",mx:" + mx + ",my:" + my);
				}
				
				
			}

		}
		


		Bitmap finalBitmap = Bitmap.createBitmap(targetPixels,
				width, height, Bitmap.Config.ARGB_8888);	
		

		
		//png로 저장하기 때문에 외부파일 경로 그대로 사용한다.
		boolean bSaved = false;
		try {
			FileOutputStream fos = new FileOutputStream(saveFilePath);
			// PNG keeps the alpha channel; its compression is lossless, so the quality value 100
			// has no effect.
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			bSaved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// bSaved is true only when opening, compressing and closing all ran without throwing.
		final String msg = bSaved ? successNotification : failureNotification;
		
		// notifyMessage is posted to the GL thread, as on the failure path above, rather than
		// called from the current thread.
		ArtPigCocosActivity.getActivity().runOnGLThread(new Runnable() 
		{
			public void run() {

				JniCommunicator.notifyMessage(msg);

			}
		});
	}
	
	public static String getSharedTempDirectory()
	{
		return ProjectManager.getSharedTempDirectory();
	}
	
	public static void openQuitDialog()
	{
		// The dialog is built on the UI thread; mActivity must already be set by SetActivity.
		mActivity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 mActivity.showQuitDialog();
		     }
		});
	}


	/**
	 * The flag is set by the call that shows the dialog and cleared only by the OK button. While
	 * it is true, further calls do nothing.
	 */
	static boolean msbDialogCreated=false;
	public static void openPurchaseErrDialog()
	{
		if(msbDialogCreated == false)
		{
			msbDialogCreated = true;
			mActivity.runOnUiThread(new Runnable() {
			     public void run() {
		    	 
			    	AlertDialog.Builder alt_bld = DialogUtils.CreateCenterAlignmentTextDialog(mActivity, 
	    				RCBase.string_cocosPriceInformationTitle, RCBase.string_cocosPriceInformationMessage);
	    		
			    	// setCancelable(false) means back or outside taps cannot dismiss it, so the OK
			    	// button is the only way msbDialogCreated returns to false.
			    	alt_bld.setCancelable(false)
			    	.setPositiveButton(RCBase.string_ok, 
	    			new DialogInterface.OnClickListener() 
	    			{
	    				public void onClick(DialogInterface dialog, int id) {
	    			    // Action for 'Yes' Button
	    					msbDialogCreated=false;
	    					dialog.cancel();//=>onDismiss 자동으로 호출됨
	    				}
	    			});

	    			AlertDialog alert = alt_bld.create();
	    			alert.show();
			     }
			});
		}
	
	}
	   
	public static void notify(String txt)
	{
		// Only logs the text; nothing is forwarded to native code.
		Log.e(LOGTAG, "notify: " + txt);
   	
			
	}
		
	/*
	 * native 
	 */	    
	public static native void setFirstPage(String firstPageName);
	/**
	 * Implemented in the library loaded by the static block; imageMask calls notifyMessage with a
	 * notification name to report its result.
	 */
	public static native void setProjectPath(String commonPath, String editorPath);
	public static native void notifyMessage(String s);
    public static native void AddPrice(String productId, String price);
    public static native void QuitProcess();
    public static native boolean jniBinaryCompare(String sourcePath, String xoredPath, String outPath);

	public static native boolean SetArtPigPlayerStatus(String stage_uid,
			String current_stage, String current_scene, int current_stage_level,
			int total_score, boolean isOnline, String extra_data, String message);
	
	//----------------------------
	//UI 버튼처리
    public static native void jniTouchBeganForUICode( int code );
    
    public static native void jniTouchEndedForUICode( int code );
	
    //----------------------------
    //UI 키 입력 처리
    public static native void forwardTouchBeganForUICode( int code );
    public static native void forwardTouchEndedForUICode( int code );
}
