/*
 * Shows a full-screen launch image, prepares the configured project once per process and then
 * opens the main activity. attachLogoView picks the image from the screen's height-to-width ratio.
 * startMainActivityWithDelay posts a single delayed launch that starts
 * CommonAppInfoBase.MAIN_ACTIVITY and finishes the given activity. onStart runs setup only while
 * the static initialized flag is false: with no project ID it launches at once, otherwise a
 * background thread asks the project to prepare its external data. If that preparation reports
 * false, a spinner is shown, the thread waits for the copy, and the process schedules its own
 * restart and exits.
 */
package com.torlalio.artpiglib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torlalio.artpiglib.config.CommonAppInfoBase;
import com.torlalio.artpiglib.config.RCBase;

public class LogoActivity extends Activity{
    
    String TAG="LogoActivity";
    
    Handler mFinishHandler;
    Runnable mLauncherThread;
    ProgressBar progressBar;
    
    /**
     * Most recent LogoActivity instance, set in onCreate and again by later onStart calls. The
     * background thread's callbacks and showProgressBar use it rather than the instance that
     * started the thread.
     */
    static Activity mActivity;
    
    /**
     * Non-null while a launch is posted but has not yet run; startMainActivityWithDelay uses it to
     * drop further requests until then.
     */
    static Handler _launchHandler = null;
    /**
     * Static, so the project setup in onStart runs once per process and a recreated activity skips
     * it. The restart path ends with System.exit, so the next process starts with it false again.
     */
    static boolean initialized = false;
    
    public static void attachLogoView(Activity context) {
        ImageView logoImage = new ImageView(context);
        logoImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Height over width, so a portrait 1080x1920 screen gives about 1.78, while the same
        // screen in landscape gives about 0.56 and falls in the first branch.
        float ratio = (float)height/width;
        
        
        // Examples: 768x1024 gives 1.33 and the 4x3 image; 800x1280 gives exactly 1.6 and the 16x9
        // image; 480x800 gives about 1.67 and the 5x3 image. Exactly 1.7 reaches the final else
        // and also gets 16x9.
        if( ratio <= 1.5 ){
            logoImage.setBackgroundResource(RCBase.drawable_launch_screen_4x3);
        }else if( ratio > 1.5 && ratio <= 1.6) {  
            logoImage.setBackgroundResource(RCBase.drawable_launch_screen_16x9);
        }else if( ratio > 1.6 && ratio < 1.7){
            logoImage.setBackgroundResource(RCBase.drawable_launch_screen_5x3);
        }else if( ratio > 1.7){
            logoImage.setBackgroundResource(RCBase.drawable_launch_screen_16x9);
        }else{
            logoImage.setBackgroundResource(RCBase.drawable_launch_screen_16x9);
        }
        
        context.addContentView(logoImage,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }  
    
    /**
     * A launch is scheduled only when none is pending; later calls before it runs are ignored,
     * even with a different activity or delay. sec is converted to milliseconds with truncation,
     * so 1.5 becomes 1500 ms. The new Handler binds to the calling thread's looper, so the caller
     * must be on a thread that has one, such as the UI thread.
     */
    public static void startMainActivityWithDelay(final Activity context,double sec){
        if( _launchHandler == null ) {
            _launchHandler = new Handler();
            _launchHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    
                    Intent intent = new Intent(context, CommonAppInfoBase.MAIN_ACTIVITY);
                    context.startActivity(intent);
                    context.finish();
                    
                    // Cleared after launching so that a later call can schedule again.
                    _launchHandler = null;
                }
            }, (long)(sec*1000));
        }
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate( savedInstanceState );
        
        LinearLayout linLayout = new LinearLayout( this );
        linLayout.setOrientation( LinearLayout.VERTICAL);
        
        ViewGroup.LayoutParams linLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(linLayout, linLayoutParam);
            
        Log.e(TAG,"Create logo activity");
        
        // Adds the launch image on top of the empty vertical layout set just above.
        LogoActivity.attachLogoView(this);
        
        final int orientation =getResources().getConfiguration().orientation; 

        // In landscape mode, landscape is requested unless the orientation is undefined; in
        // portrait mode, portrait is requested only when the device is not already in portrait. A
        // request that changes orientation can recreate the activity, and the static initialized
        // flag keeps onStart's setup from running again then.
        if( CommonAppInfoBase.LAUNCH_SCREEN_LANDSCAPE ) {
            if(orientation != Configuration.ORIENTATION_UNDEFINED) { 
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
            } 
        }else{
            if(orientation != Configuration.ORIENTATION_PORTRAIT) { 
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
            } 
        }
        mActivity = this;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    
        if (!initialized) { 
            initialized = true;
            
            // Makes the package and shared temp directories on external storage before any project
            // is looked up or loaded.
            ProjectManager.createProjectDirectories();
            
            
            String projectId = CommonAppInfoBase.ARTPIG_PROJECT_ID;
            
            // With no project ID there is nothing to prepare, so the main activity opens after the
            // launch-screen delay, or with no delay when the launch screen is turned off.
            if (projectId == null || projectId.length() <= 0) {
                        
                if( CommonAppInfoBase.DISPLAY_LAUNCH_SCREEN ) {
                    startMainActivityWithDelay( this, CommonAppInfoBase.LAUNCH_SCREEN_TIME );
                }else{
                    startMainActivityWithDelay( this, 0 );
                }
                
                return;
            }
            
            // Reuses a project already registered in this process; otherwise the project is loaded
            // from the app's package, with the ID as its relative path.
            APProject project = ProjectManager.getProject(projectId);
            
            if (project == null) {
                        
                        project = ProjectManager.addInternalProject(projectId, this);
                        
            } 
                
            // Stored where the background thread reads it back.
            ArtPigCocosActivity.setProject(project);
            
            new Thread(new Runnable() { 
                public void run() {
                    APProject pj = ArtPigCocosActivity.getProject();
                    // When prepareExternalData returns false, the spinner is put up on the UI
                    // thread and this worker blocks in waitForDataCopy before restarting the app.
                    if (!pj.prepareExternalData(LogoActivity.this)) {
                        LogoActivity.this.runOnUiThread(new Runnable() {
                            public void run(){
                                LogoActivity.this.showProgressBar();
                            }
                        });
                            
                        pj.waitForDataCopy();
                        // Restart the app shortly after the data copy finishes
                        LogoActivity.this.runOnUiThread(new Runnable(){
                            public void run() {
                                Intent startIntent = new Intent(LogoActivity.mActivity, LogoActivity.class);
                                // The fixed request code together with FLAG_CANCEL_CURRENT
                                // replaces any earlier pending restart intent for this activity.
                                int pendingIntentId = 123456;
                                PendingIntent pendingIntent = PendingIntent.getActivity(LogoActivity.mActivity, pendingIntentId,    startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                                AlarmManager mgr = (AlarmManager)LogoActivity.mActivity.getSystemService(Context.ALARM_SERVICE);
                                // RTC fires at wall-clock time without waking the device. The
                                // alarm opens LogoActivity about 100 ms after System.exit ends
                                // this process, so the new process starts with initialized false.
                                mgr.set(AlarmManager.RTC , System.currentTimeMillis() + 100, pendingIntent);
                                System.exit(0);
                            }
                        });
                        
                        
                    } else {
                        LogoActivity.this.runOnUiThread(  new Runnable() {
                            @Override
                            public void run() {
                                
                                // mActivity is the instance on screen, which may have replaced this
                                // one since the thread started.
                                if( CommonAppInfoBase.DISPLAY_LAUNCH_SCREEN ) {
                                    startMainActivityWithDelay( LogoActivity.mActivity, CommonAppInfoBase.LAUNCH_SCREEN_TIME );
                                }else{
                                    startMainActivityWithDelay( LogoActivity.mActivity, 0 );
                                }
                                
                                
                            }
                        });
                    }
                }
            }).start();
                       
        } else {
            // Later starts only refresh mActivity, so callbacks still pending reach the visible
            // instance.
            mActivity = this;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if( mFinishHandler != null ) {
            mFinishHandler.removeCallbacks(mLauncherThread);
        }
    }
    
    
    /**
     * Overlays a centred, indeterminate large spinner of 100x100 pixels on mActivity's existing
     * content. It must run on the UI thread, which the caller arranges through runOnUiThread.
     */
    void showProgressBar() {
        
        LinearLayout layout       = new LinearLayout(mActivity);
        ProgressBar  progressBar  = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleLarge);
        
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(ProgressBar.VISIBLE);
                
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
        
        layout.setGravity(Gravity.CENTER);
        layout.addView(progressBar, params);
        
        mActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
