/*
 * Collects static helpers for URL normalization, an HTTP existence check, bitmap capture,
 * cropping, rotation, scaling, saving and format conversion, and opening files from external
 * storage or the app's assets. The helpers keep no state between calls. The only links between
 * them are that URLConverter uses ConvertFolderURL, and jpegToPng uses getFileName and
 * convertFormat.
 */
package com.torlalio.artpiglib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.IntBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import org.apache.commons.io.IOUtils;

public class UtilVer2 {
    static String TAG = "UtilVer2";
    public static String saveFilePath;
    public static String successNotification;
    public static String failureNotification;
     
    public static String URLConverter(String URL) {
        String s = URL.trim();
        String ResultURL;
        
        if (s.isEmpty()) {
            ResultURL = null;
            
        } else {
            ResultURL = new String();
            
            // URL 접두어 http:// or https:// 여부에 따른 체크 루틴.
            boolean notExisthttpCharacter = false;
            Pattern httpPatternCheck  = null;
            Pattern httpsPatternCheck = null;
            Matcher matcher           = null;
            // The trailing dot requires at least one character after the scheme for a match.
            httpPatternCheck = Pattern.compile("^(http://).");
            matcher = httpPatternCheck.matcher(s.toLowerCase());
            if (!matcher.find()) {
                notExisthttpCharacter = true;
            } else {
                ResultURL = "http://" + s.substring(7, s.length());
            }
            
            if (notExisthttpCharacter) {
                httpsPatternCheck = Pattern.compile("^(https://).");
                if (httpsPatternCheck.matcher(s.toLowerCase()).find()) {
                    ResultURL = "https://" + s.substring(8, s.length());
                } else {
                    ResultURL = "http://" + s;
                }
            }
            
            // URL zip파일 or 폴더 여부에 따른 체크 루틴.
            Pattern zipPatternCheck = Pattern.compile("(\\.zip)$");
            // Any other URL is treated as a folder and gets a trailing slash if it lacks one.
            if (zipPatternCheck.matcher(s.toLowerCase()).find()) {
                ResultURL = ConvertFolderURL(ResultURL);
            } else {
                int lastCharIndex = ResultURL.length() - 1;
                if (ResultURL.charAt(lastCharIndex) != '/') {
                    ResultURL += "/";
                }
            }
        }
        return ResultURL;
    }
    
    private static String ConvertFolderURL(String URL) {
        int lastCharIndex = URL.length() - 1;
        for (int i=lastCharIndex; i >= 0; i--) {
            if (URL.charAt(i) == '/') {
                URL = URL.substring(0, i + 1);
                break;
            }
        }
        return URL;
    }
    
    /**
     * Sends a HEAD request and answers true only for status 200; malformed URLs, network errors
     * and every other status give false. On the UI thread Android throws
     * NetworkOnMainThreadException here, which the catch turns into false, so a worker thread is
     * needed for a real answer.
     */
    public static boolean existsFile(String URLName){
        Log.e(TAG, "existsFile" + URLName);
        boolean bFlag = false;
        try {
            // With redirects off for this connection, a 3xx answer counts as missing.
            HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");
            Log.e(TAG, "existsFile true" );
            bFlag = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
           e.printStackTrace();
           Log.e(TAG, "existsFile false" );
        }
      return bFlag;
    }
    
    
    /**
     * Creates or overwrites the file and writes the bitmap as PNG, a lossless format for which the
     * quality value 50 has no effect. Errors are only printed, so the caller cannot tell whether
     * the file was written.
     */
    public static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        Log.e(TAG, "SaveBitmapToFileCache: " + strFilePath );
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;
        
        try
        {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        finally
        {
            try 
            {
                if (out != null) {
                    out.close();
                }
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only the three pure rotation tags map to degrees; normal, flipped, transposed and unknown
     * values all give 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation)
    { 
      if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) 
       { return 90; } 
      else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) 
       {  return 180; } 
      else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) 
       {  return 270; } 
      return 0; 
    } 

    /**
     * Queries the DATA column for a media content URI and returns the first row's value; the
     * cursor is closed in finally even when the lookup throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
      Cursor cursor = null; 
      try {  
         String[] proj = { MediaStore.Images.Media.DATA };
         cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
         cursor.moveToFirst();
         return cursor.getString(column_index);
       } 
        finally
     {
        if(cursor != null) {
          cursor.close();
       }
     }
    }

    /**
     * Returns the input unchanged for 0 degrees, for a null bitmap, or when memory runs out. When
     * a new bitmap is made, the input is recycled, so callers must use only the returned one;
     * rotating a 400x300 bitmap by 90 gives 300x400.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
         if(degrees != 0 && bitmap != null) {
             Matrix    m = new Matrix();
             m.setRotate(degrees, (float) bitmap.getWidth() / 3, (float) bitmap.getHeight() / 3);
             try { 
                 Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                 if(bitmap != b2) {
                     bitmap.recycle(); 
                     bitmap = b2;
                 }
             } catch(OutOfMemoryError ex) {
                 // We have no memory to rotate. Return the original bitmap.
             } 
         }
         return bitmap;  
     }
    
    public static boolean jpegToPng(String path, String filename) {
        Log.e( TAG, "jpegToPng path: " + path + " filename: " + filename    );
        String inputFileName  = path + "/" + filename;
        // The output sits next to the input with the extension replaced: photo.jpg becomes
        // photo.png, and photo becomes photo.png.
        String baseName = getFileName(filename);
        String outputFileName = path + "/" + (baseName != null ? baseName : filename) + ".png";
        Log.e( TAG, "jpegToPng inputFileName: " + inputFileName  + " outputFileName: " + outputFileName   );
        boolean result        = false;
        final String formatName = "PNG";
        try {
            // A missing or unreadable input surfaces here as IOException and yields false.
            result = convertFormat(inputFileName, outputFileName, formatName); 
                     if (result) {
                         System.out.println("Image converted successfully.");
                     }
                     else {
                         System.out.println("Could not convert image.");
                     }
        } catch (IOException ex) {
            System.out.println("Error during converting image.");
            ex.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Strips the last extension, so a.b.jpg gives a.b. Returns null when there is no dot or the
     * first dot is at index 0, as in .hidden or .a.jpg.
     */
    public static String getFileName(String filename) {
        String returnFilename = null;
        if ( filename.indexOf(".") > 0 ) 
        {
            returnFilename = filename.substring(0, filename.lastIndexOf("."));    
        }       

        Log.e( TAG, "getFileName returnFilename: " + returnFilename    );
        return returnFilename;
    }
    
    /**
     * Returns false when the input is not a decodable image; other failures surface as
     * exceptions. formatName names a Bitmap.CompressFormat, such as PNG or JPEG.
     */
    public static boolean convertFormat(String inputImagePath, String outputImagePath, String formatName) throws IOException {
        FileInputStream inputStream  = new FileInputStream(inputImagePath);
        // The output file is opened, and so created or truncated, before decoding, so an
        // undecodable input still leaves an empty output file.
        FileOutputStream outputStream = new FileOutputStream(outputImagePath);
        boolean result = true;
        
        // decode a Bitmap from the input file
        Bitmap bmp = BitmapFactory.decodeStream(inputStream); 
        
        
        // writes to the output file in the named format
        result = bmp != null && bmp.compress(Bitmap.CompressFormat.valueOf(formatName), 100 /* ignored for PNG */, outputStream);
        
        outputStream.close();   
        inputStream.close();
        
        return result;
    }
    
    /**
     * A substring test rather than a prefix test: any path that contains the external storage root
     * anywhere counts as external.
     */
    public static boolean isExternalPath(String path) {
        String extPath = Environment.getExternalStorageDirectory().getPath();
        return path.contains(extPath);
    }
    
    public static InputStream getInputStreamFromCommonPath(String path) throws IOException {
        // Non-external paths are opened as paths relative to the app's assets folder, through
        // ArtPigCocosActivity's context.
        return isExternalPath(path) ? new FileInputStream(path) : ArtPigCocosActivity.getContext().getAssets().open(path);
    }
    
    public static Bitmap takeScreenshot(Activity activity)
    {
     // 화면 비트맵 캡쳐
        View screenView = activity.findViewById(android.R.id.content).getRootView();
        // The drawing cache stays enabled after this returns.
        screenView.setDrawingCacheEnabled(true);
        Bitmap screenshot = screenView.getDrawingCache();
        
        return screenshot;
    }
    
    /**
     * Reads a w by h block from the current GL framebuffer and returns it as an ARGB_8888 bitmap;
     * it must run on the thread that owns the GL context.
     */
    public static Bitmap SavePixels(int x, int y, int w, int h, GL10 gl) {
        int b[] = new int[(y + h) * w];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        gl.glReadPixels(x, y, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        for (int i = 0, k = 0; i < h; i++, k++) // OpenGL pixels are bottom-up with red and blue swapped,
        {                                       // so flip the rows and swap the channels.
            for (int j = 0; j < w; j++) {
                int pix = b[i * w + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                // Example: an opaque red pixel read as bytes FF 00 00 FF forms the int 0xFF0000FF.
                // pb becomes 0x00 and pr becomes 0x00FF0000, and the result 0xFFFF0000 is opaque
                // red in ARGB.
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // Row i of the GL data lands in row h-1-i of the bitmap, so GL row 0, the bottom
                // of the image, becomes the bitmap's bottom row.
                bt[(h - k - 1) * w + j] = pix1;
            }
        }

        Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
        return sb;
    }
    
    /**
     * Crops the region at (x, y) with the given size, truncating each float to int, so 10.7
     * becomes 10. It scales only when both target sizes exceed 1, so passing 0 keeps the cropped
     * size. The result is written to path plus .png at full quality, and failures are only logged.
     */
    public static void saveBitmap( Bitmap originalBitmap, String path, float x, float y, float width, float height, float resizedWidth, float resizedHeight) {
        Log.e(TAG, "saveBitmap" );
        
        
        Bitmap bitmap = Bitmap.createBitmap( originalBitmap, (int)x, (int)y, (int)width, (int)height);
                
        if( resizedWidth > 1.0f && resizedHeight > 1.0f ) {
            Log.e(TAG, "saveBitmap resized" );
            
            bitmap = Bitmap.createScaledBitmap( bitmap, (int)resizedWidth, (int)resizedHeight, true);
        }
        
        File imagePath = new File(path + ".png");
        
        Log.e(TAG, "saveBitmap imagePath: " + imagePath.toString() );
        
        
        FileOutputStream fos = null;
        try 
        {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            
            fos.flush();
            fos.close();
 
 
        } 
        catch (FileNotFoundException e) 
        {
            Log.e(TAG, e.getMessage(), e);
        }
        catch (IOException e) 
        {
            Log.e(TAG, e.getMessage(), e);
            IOUtils.closeQuietly(fos);
        }
    }
    
    
    public static Bitmap viewToBitmap(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888 ); 
        Canvas canvas = new Canvas(bitmap);
        
        // A SurfaceView is drawn with its Z order raised to the top, and the order is restored
        // afterwards. The bitmap uses the view's current size, so a view not yet laid out has
        // width or height 0, and createBitmap throws.
        if ( view instanceof SurfaceView )
        {
            SurfaceView sv = (SurfaceView)view;
            sv.setZOrderOnTop(true); 
            sv.draw(canvas);
            sv.setZOrderOnTop(false);
        }
        else
        {
            view.draw(canvas);
        }
        
        return bitmap;
    }
    
    
 // bitmap을 자르는 메소드
       public static Bitmap cropImage(Bitmap bmp, int left, int top, int width,
               int height) {
           // The region must lie inside the source bitmap, which this method does not recycle.
           bmp = Bitmap.createBitmap(bmp, left, top, width, height);


           return bmp;
       }

      
      // bitmap을 로드하는 메소드
      public static Bitmap loadImage(String name, int maxLength) throws IOException
      {
          // The first pass reads only the image bounds; the second decodes with a sample size, so
          // large images are decoded at reduced size.
          Options options = new Options();
          options.inJustDecodeBounds = true;

          FileInputStream imageStream;

                              imageStream = new FileInputStream(name);

          BitmapFactory.decodeStream(imageStream, null, options);
          imageStream.close();
          
          // Pick a power-of-2 sample size that brings the longer side down to at most maxLength.
          int scale = 1;
          if (options.outHeight > maxLength || options.outWidth > maxLength) {
              // Example: maxLength 1024 and a 4000x3000 image give log(0.256)/log(0.5), about
              // 1.97, rounded up to 2, so scale is 4 and the result is about 1000x750. A 2048x1536
              // image gives exactly 1, so scale is 2 and the result is 1024x768.
              scale = (int)Math.pow(2, (int)Math.ceil(Math.log(((double)maxLength)/Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
          }
          
          // Decode bitmap with inSampleSize set
          Options o2 = new Options();
          o2.inSampleSize = scale;

          
                             imageStream = new FileInputStream(name);

          Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, o2);
          imageStream.close();

          
          return bitmap;
      
      
      }
      
}
