/*
 * Static helpers that act through the running ArtPigCocosActivity. View, video, web and text-edit
 * calls pass an index and their arguments to the activity's ExternalViewManager; purchase, price
 * and screen-capture calls go to static methods of the activity. Photo and camera imports store
 * the save path and two notification names in UtilVer2 fields before starting an activity for a
 * result. Voice recording shares one MediaRecorder and its output path in static fields between
 * the start and stop calls. ImageMask builds a new image from one file's colors and another's
 * alpha, and reports the outcome by posting a notification name to the GL thread.
 */
package com.torlalio.artpiglib;

import android.content.Context;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class APSUtil {

	static String TAG ="APSUtil";

	/**
	 * Looked up on every call, so each forwarding method needs the activity to exist at the time
	 * of the call.
	 */
	static ExternalViewManager getExtViewManager()
	{
		return ArtPigCocosActivity.getActivity().getExtViewManager();
	}

	public static void DisplayWebView(final String url)
	{
		// Posting to the main looper lets this run from any calling thread; the system chooses
		// which app opens the URL.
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
	 * Set by StartRecordingVoice and cleared by StopRecordingVoice, or after an IOException from
	 * prepare.
	 */
	static MediaRecorder mediaRecorder;
	/**
	 * Output path of the latest started recording, kept so StopRecordingVoice can open the file
	 * after the recorder is gone.
	 */
	static String mPath;
	/**
	 * Only one recording runs at a time. While mediaRecorder is non-null, a further call only
	 * logs, and StopRecordingVoice reads the duration from the running recording's path.
	 */
	public  static void StartRecordingVoice(String path)
	{
		Log.e(TAG, "StartRecordingVoice1: " +  path);
		if(mediaRecorder == null)
		{
			mPath = path;
			Log.e(TAG, "new MediaRecorder" );
			mediaRecorder = new MediaRecorder();
			try {
				// MediaRecorder needs this order: audio source, output format, encoder and output
				// file, then prepare before start; setting the encoder before the format throws
				// IllegalStateException.
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				mediaRecorder.setOutputFile(path);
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
			Log.e(TAG, "MediaRecorder not null " );
		}
	}
	public  static float StopRecordingVoice()
	{
		Log.e(TAG, "StopRecordingVoice");
		// Stays 0 when no recording is running.
		int duration =0;
		if(mediaRecorder != null) {
			Log.e(TAG, "mediaRecorder.stop()");
			// The recorder is stopped, released and cleared before the file is opened for its
			// duration, and clearing it lets the next StartRecordingVoice create a new recorder.
			// A stop right after the start, with nothing recorded, throws; the recorder is still
			// released.
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;

			Log.e(TAG, "mPath :" + mPath);

			// A file the player cannot open gives null, and the length stays 0.
			MediaPlayer mp = MediaPlayer.create(ArtPigCocosActivity.getContext(), Uri.parse(mPath));
			if (mp != null) {
				// getDuration gives milliseconds, so a 2.5-second clip returns 2500.0, not
				// seconds.
				duration = mp.getDuration();
				mp.release();
			}
			Log.e(TAG, "duration :" + duration);
		}
		else
		{
			Log.e(TAG, "mediaRecorder.stop() Null");
		}
		return duration;
	}

	public static void CreateDirectory(String path)
	{
		Log.e(TAG, "CreateDirectory " + path);

		try {

			File file = new File(path);

			// An existing directory is left alone; mkdir makes only the last path element, so its
			// parent must already exist.
			if (! file.isDirectory()){
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static  float GetDeviceVolume()
	{
		AudioManager audio = (AudioManager) ArtPigCocosActivity.getContext().getSystemService(Context.AUDIO_SERVICE);
		int volume_level= audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.e(TAG, "GetDeviceVolume volume_level: " + volume_level);
		// The music stream's volume index as a fraction of its maximum. For example, index 7 of 14
		// gives 0.5.
		return (float) volume_level / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	  /**
	   * Starts shifted up by the view's own height and slides down to its laid-out position. nDur
	   * is in milliseconds, and fillAfter keeps the end position.
	   */
	  public static Animation getAnimToptoNormal(int nDur)
	  {      
	    Animation animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	    );
	    animation.setDuration(nDur);
	    animation.setFillAfter(true);    
	    return animation;      
	  }
	  /**
	   * Reverse of getAnimToptoNormal: slides from the laid-out position up by the view's own
	   * height, and fillAfter leaves it there, above its slot.
	   */
	  public static Animation getAnimNormaltoTop(int nDur)
	  {
	    Animation animation = new TranslateAnimation(
	          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f      
	    );
	    animation.setDuration(nDur);
	    animation.setFillAfter(true);      
	    return animation;      
	  }
	  
	  /**
	   * The Y offsets are fractions of the parent's height, so the view moves down by one full
	   * parent height, which takes it past the parent's bottom edge wherever it started.
	   */
	  public static Animation getAnimNormaltoBottom(int nDur)
	  {      
	    Animation animation = new TranslateAnimation(
	          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,      
	          Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f
	    );
	    animation.setDuration(nDur);
	    animation.setFillAfter(true);      
	    return animation;      
	  }
	
	  /**
	   * Starts one parent height below its laid-out position, outside the parent's bounds, and
	   * slides up into place.
	   */
	  public static Animation getAnimBottomtoNormal(int nDur)
	  {      
	    Animation animation = new TranslateAnimation(
	          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,      
	          Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
	    );
	    animation.setDuration(nDur);
	    animation.setFillAfter(true);      
	    return animation;      
	  }
	  
	  /**
	   * Forwards the values unchanged; the manager's method decides how path, width and duration
	   * are used.
	   */
	  public static void SetProgressIndicator(String path, int width, float duration)
	  {
		 getExtViewManager().ActivitySetProgressIndicator(path, width,duration);
	  }
	  public static void ShowProgressIndicator()
	  {

		 getExtViewManager().ActivityShowProgressIndicator();
	  }
	  
	  public static void HideProgressIndicator()
	  {
		  getExtViewManager().ActivityHideProgressIndicator();
 	  }
	  

	public static void RemoveView(int nIndex) {
		Log.e(TAG,"RemoveVideo " + nIndex);
		getExtViewManager().ActivityRemoveView(nIndex);
	}

	public static void setViewHidden(int nIndex, boolean isHidden)
	{
		getExtViewManager().setViewHidden(nIndex, isHidden);
	}

	public static void setViewAlpha(int nIndex, float alpha)
	{
		// Alpha for any index goes through the manager's video-player alpha method.
		getExtViewManager().ActivitysetVideoPlayerAlpha(nIndex, alpha);
	}
		
	
	public static void PreloadVideoData(int nIndex, String videoName)
	{
		getExtViewManager().ActivityPreloadVideoData(nIndex, videoName);

	}

	  /**
	   * SetupVideoPlayer and SetupWebView both call the same setupView with the same arguments, so
	   * the kind of view an index holds is not decided here.
	   */
	  public static void SetupVideoPlayer(int nIndex, boolean isFullscreen, float x, float y, float width, float height)
	{

		getExtViewManager().setupView(nIndex, isFullscreen, x, y, width, height);
	}
	  
	public static void PlayVideo(int nIndex)
	{
		getExtViewManager().ActivityPlayVideo(nIndex);
	}
	  
	public static void StopVideo(int nIndex)
	{
		getExtViewManager().ActivityStopVideo(nIndex);
	}
	  

	public static void PauseVideo(int nIndex)
	{
		getExtViewManager().ActivityPauseVideo(nIndex);
	}
	  

	public static void ResumeVideo(int nIndex)
	{
		getExtViewManager().ActivityResumeVideo(nIndex);

	}

	public static void seekVideoToTime(int nIndex, float second)
	{
		getExtViewManager().ActivityseekVideoToTime(nIndex, second);
	}

	public static float GetCurrentVideoTime(int nIndex)
	{
		return getExtViewManager().ActivityGetCurrentVideoTime(nIndex);
	}

	public static void SetupWebView(int nIndex, boolean isFullscreen, float x, float y, float width, float height)
	{

		getExtViewManager().setupView(nIndex, isFullscreen, x, y, width, height);
	}

	public static void LoadWebURL(int nIndex, String str)
	{
		getExtViewManager().ActivityWebview(nIndex, str);

	}

	public static void SetupTextEdit(final int nIndex, final String str, boolean isFullscreen, float x, float y, float width, float height)
	{
		getExtViewManager().SetupTextEdit(nIndex, str, isFullscreen, x , y ,width, height);

	}

	/**
	 * Any exception from BuyItem is only printed; no notification is sent from here in that case,
	 * so the caller hears nothing.
	 */
	public static void PaymentRequest(String productID, String successNotification, String failureNotification, boolean consumable)
	{
		Log.e(TAG,"PaymentRequest productID: " + productID+" successNotification:"+ successNotification +" failureNotification:" + failureNotification);

		try {
			ArtPigCocosActivity.BuyItem(productID, successNotification, failureNotification,consumable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call passes one product and variable name to the activity; CommitPriceRequestQueue
	 * takes no arguments, so any grouping of requests is kept in the activity.
	 */
	public static void AddPriceRequestQueue(String productID,String variable)
	{
		Log.e(TAG,"AddPriceRequestQueue productID:"+productID+" variable:"+variable);
		ArtPigCocosActivity.cocosPriceRequest(productID,variable);
	}
	public static void CommitPriceRequestQueue()
	{
		Log.e(TAG,"CommitPriceRequestQueue");
		ArtPigCocosActivity.cocosCommitPrice();
	}
	
	public static void ImportPhotoLibrary(String saveFilePath, String successNotification, String failureNotification)
	{
	    Log.e(TAG,"ImportPhotoLibrary saveFilePath: "+saveFilePath+" successNotification: "+successNotification+" failureNotification: "+failureNotification);

		// Picks from the shared external image collection; the result arrives later in the
		// activity's onActivityResult.
		Intent intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
		intent.setType("image/*");
		// These static fields hold one pending request; a second import, from album or camera,
		// started before the first returns overwrites them.
		UtilVer2.saveFilePath = saveFilePath;
		UtilVer2.successNotification = successNotification;
		UtilVer2.failureNotification = failureNotification;
		// The activity's result handling must check this same request code.
		ArtPigCocosActivity.getActivity().startActivityForResult( intent, ArtPigCocosActivity.ALBUM_REQUEST_CODE );
	}

	public static void ImportCamera(String saveFilePath, String  successNotification, String  failureNotification)
	{
	    Log.e(TAG,"ImportCamera saveFilePath: "+saveFilePath+" successNotification: "+successNotification+" failureNotification: "+failureNotification);

		Intent cameraIntent = new Intent();
		cameraIntent.putExtra("saveFilePath", saveFilePath);
		cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		UtilVer2.saveFilePath = saveFilePath;
		UtilVer2.successNotification = successNotification;
		UtilVer2.failureNotification = failureNotification;
		// CAMERA_REQUEST_CODE lets the result handler tell a camera return from an album pick,
		// since both share the same UtilVer2 fields.
		ArtPigCocosActivity.getActivity().startActivityForResult( cameraIntent, ArtPigCocosActivity.CAMERA_REQUEST_CODE );

	}
	
	public static void CaptureScreen(String saveFilePath, String successNotification, String failureNotification, float x,float y,float width,float height,float resizedWidth,float resizedHeight)
	{
		Log.e(TAG, "CaptureScreen: saveFilePath" + saveFilePath + " successNotification: " + successNotification + " failureNotification: " + failureNotification + " x: " + x + " y: " + y + " width: " + width + " height: " + height + " resizedWidth:" +resizedWidth + " resizedHeight: " + resizedHeight);
		ArtPigCocosActivity.CaptureScreen(saveFilePath, successNotification, failureNotification, x, y, width, height,resizedWidth, resizedHeight);
	}

	public static void ImageMask(String sourceFilePath, String maskFilePath, String saveFilePath, String successNotification, String failureNotification)
	{
		Log.e(TAG, "[[ImageMask]] sourceFilePath:"+sourceFilePath+", maskFilePath:"+maskFilePath+", saveFilePath:"+saveFilePath+", successNotification:"+successNotification+", failureNotification:"+failureNotification);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // ARGB_8888 keeps a full alpha byte in each pixel int, which the masking loop reads from
	    // the mask.
	    options.inPreferredConfig=Bitmap.Config.ARGB_8888;
		Bitmap srcBmp = null, maskBmp = null;
		try {
			InputStream stream1 = UtilVer2.getInputStreamFromCommonPath(maskFilePath);
			maskBmp = BitmapFactory.decodeStream(stream1, null, options);
			stream1.close();
			// A source on external storage is loaded through UtilVer2.loadImage with the larger
			// screen side as its size argument, such as 1920 on a 1080x1920 screen; any other
			// source is decoded at full size like the mask.
			if(UtilVer2.isExternalPath(sourceFilePath)){
				Point screenDim = ArtPigCocosActivity.getActivity().getScreenDimension();
				srcBmp = UtilVer2.loadImage(sourceFilePath, Math.max(screenDim.x, screenDim.y));
			}
			else{
				InputStream stream2 = UtilVer2.getInputStreamFromCommonPath(sourceFilePath);
				srcBmp = BitmapFactory.decodeStream(stream2, null, options);
				stream2.close();
			}
		} catch (IOException e1) {
			// A read error is only printed; the bitmaps it left null are caught by the check
			// below.
			e1.printStackTrace();
		}
		// A source or mask that could not be read or decoded ends in the failure notification.
		if (srcBmp == null || maskBmp == null) {
			ArtPigCocosActivity.getActivity().runOnGLThread(new Runnable(){
				public void run() {
					JniCommunicator.notifyMessage(failureNotification);
				}
			});
			return;
		}
	    int[] src = new int[srcBmp.getHeight()*srcBmp.getWidth()];
	    srcBmp.getPixels(src, 0, srcBmp.getWidth(), 0, 0, srcBmp.getWidth(), srcBmp.getHeight());
	    int[] msk = new int[maskBmp.getHeight()*maskBmp.getWidth()];
	    maskBmp.getPixels(msk, 0, maskBmp.getWidth(), 0, 0, maskBmp.getWidth(), maskBmp.getHeight());
	    // The result covers only the overlap of both images from the top-left corner: an 800x600
	    // source with a 640x640 mask gives 640x600.
	    int width = Math.min(srcBmp.getWidth(), maskBmp.getWidth());
	    int height = Math.min(srcBmp.getHeight(), maskBmp.getHeight());
	    int[] pixels = new int[width*height];
	    // RGB from the source image, alpha from the mask
	    for (int y=0; y<height; y++) {
	    	for (int x=0; x<width; x++) {
	    		// Each source row is indexed by its own bitmap's width, so rows line up even when
	    		// widths differ. For example, source 0xFF336699 with mask 0x80FFFFFF gives
	    		// 0x80336699.
	    		pixels[y*width + x] = (src[y*srcBmp.getWidth() + x] & 0x00ffffff) | (msk[y*maskBmp.getWidth() + x] & 0xff000000);
	    	}
	    }
	    final Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	    boolean success = false;
	    FileOutputStream out = null;
	    try {
            out = new FileOutputStream(saveFilePath);
            // PNG keeps the alpha channel; for this lossless format the quality 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // success becomes true only if opening, compressing and closing all ran without throwing.
        final String msg = success ? successNotification : failureNotification;
        
        // JniCommunicator.notifyMessage is always called on the GL thread, on both the early
        // failure path and this result path.
        ArtPigCocosActivity.getActivity().runOnGLThread(new Runnable(){
        	public void run() {
        		JniCommunicator.notifyMessage(msg);
        	}
        });
	}

}
