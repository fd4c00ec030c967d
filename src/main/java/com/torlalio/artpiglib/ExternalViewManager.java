/*
 * Places native Android views (VideoView, WebView, EditText, AdView and a progress indicator) over
 * the activity's content FrameLayout, each addressed by an integer view id. Each id has a
 * ViewContent entry in mViewList that holds its view, its geometry, its pending runnables and
 * extra values; runOnUiThread creates that entry, then runs or posts the work on the main thread.
 * The usual order is setupView to store geometry, then a create or play call that reads it to wrap
 * the view in a LinearLayout added to the root, then ActivityRemoveView to take that wrapper off.
 * Touches on videos go to JniCommunicator by view id, and the progress indicator uses one static
 * AnimationDrawable.
 */
package com.torlalio.artpiglib;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.torlalio.artpiglib.config.CommonAppInfoBase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ExternalViewManager
{
	static String TAG = "ArtPigCocosActivity";
	/**
	 * Key under which ActivityPauseVideo stores the paused position, in milliseconds, in a view's
	 * extra values.
	 */
	static String VIDEO_POSITION_KEY = "vpos";

	ArtPigCocosActivity mActivity;
	/**
	 * Id given to every progress-indicator layout, so that ActivityHideProgressIndicator can find
	 * each one among the root's children.
	 */
	static int PROGRESS_INDICATOR = 999;
	static int stopPosition;
	/**
	 * Registry of per-id view state. getViewContent searches it linearly and holds one entry per
	 * id, since it returns an existing entry before it would create a new one.
	 */
	ArrayList<ViewContent> mViewList = new ArrayList<ViewContent>();
	
	/**
	 * Passes taps on a video to the native side, tagged with the view's id. Returning true
	 * consumes the ACTION_DOWN, which Android requires before it delivers the matching ACTION_UP
	 * to this listener.
	 */
	public View.OnTouchListener onVideoclick = new View.OnTouchListener() {
		
		public boolean onTouch(final View v, final MotionEvent event) {
			// event is read inside the posted runnable, after onTouch has returned.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						Log.e(TAG, "onVideoclick jniTouchBeganForUICode: " + v.getId());
						JniCommunicator.jniTouchBeganForUICode(v.getId());
					} else if (action == MotionEvent.ACTION_UP) {
						Log.e(TAG, "onVideoclick jniTouchEndedForUICode: " + v.getId());
						JniCommunicator.jniTouchEndedForUICode(v.getId());
					}
				}
			});
			return true;
		}
	};

	FrameLayout mRootView;
	Handler mHandler;
	static AnimationDrawable animation;

	ExternalViewManager(ArtPigCocosActivity activity)
	{
		mActivity = activity;
		// android.R.id.content is the FrameLayout that holds the activity's layout; every wrapper
		// this class makes is added to it as a sibling.
		mRootView = (FrameLayout) mActivity.getWindow().findViewById(android.R.id.content);
		// A Handler built with no arguments binds to the looper of the constructing thread, so
		// posts reach the UI thread only if the manager is built there.
		mHandler = new Handler();
	}

	ViewContent getViewContent(int viewId)
	{
		return getViewContent(viewId, false);
	}

	/**
	 * Synchronized so that calls from the UI thread and from other threads do not race on
	 * mViewList while it is searched or extended.
	 */
	synchronized ViewContent getViewContent(int id, boolean createNew)
	{
		for (ViewContent content : mViewList)
		{
			if (content.id == id) { return content; }
		}
		if (createNew)
		{
			ViewContent vc = new ViewContent(id);
			mViewList.add(vc);
			return vc;
		}
		else
		{
			return null;
		}
	}

	public synchronized void removeViewContent(int viewId)
	{
		// Pending posts are removed first, while the entry still holds the list of runnables to
		// cancel.
		cancelViewTasks(viewId);
		for (int i = 0; i < this.mViewList.size(); i++)
		{
			ViewContent vc = this.mViewList.get(i);
			if (vc.id == viewId)
			{
				mViewList.remove(i);
			}
		}
	}

	public FrameLayout getRootView()
	{
		return mRootView;
	}

	public void runOnUiThread(int viewId, Runnable runnable, int delay)
	{
		// Creating the entry here means the runnable's own getViewContent(viewId) lookup finds it,
		// unless the entry is removed before the runnable runs.
		ViewContent vc = getViewContent(viewId, true);
		// Runs immediately if already on the main thread
		if (delay == 0 && Looper.getMainLooper().equals(Looper.myLooper()))
		{
			runnable.run();
		}
		else
		{
			// Only posted runnables are recorded in the entry's list, so cancelViewTasks can
			// withdraw them; inline runs are never recorded.
			mHandler.post(runnable);
			vc.runnables.add(runnable);
		}
	}

	// Cancels the pending tasks of a view
	public void cancelViewTasks(int viewId)
	{
		ViewContent vc = getViewContent(viewId, false);
		if (vc != null)
		{
			for (Runnable runnable : vc.runnables)
			{
				mHandler.removeCallbacks(runnable);
			}
			vc.runnables.clear();
		}
	}

	public void ActivityPreloadVideoData(final int viewId, final String path)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				VideoView videoView;
				Log.e(TAG, "#ActivityPreloadVideoData " + viewId);
				ViewContent vc = getViewContent(viewId);

				// A VideoView is created only on the first preload for this id, and later preloads
				// reuse it. The view is not attached to the root until ActivityPlayVideo.
				videoView = (VideoView) vc.view;
				if (videoView == null)
				{
					videoView = new VideoView(mActivity);
					videoView.setId(viewId);
					vc.view = videoView;
				}
				try
				{
					APProject project = ArtPigCocosActivity.getProject();

					// The path given is relative; the project resolves it to a full file path
					// before the VideoView is pointed at it.
					String allpath = project.getExternalFilePath(path);

					Log.e(TAG, "play video:" + allpath);
					videoView.setVideoPath(allpath);

					Log.e(TAG, allpath);
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}, 0);
	}

	public void setupView(final int viewId, final boolean visible, final float x, final float y, final float width, final float height)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				Log.e(TAG, "#ActivitySetupPlayer " + viewId + " " + visible + " " + x + " " + y + " " + width + " " + height);
				int leftMargin, topMargin;
				leftMargin = (int) x;
				// y is measured from the bottom of the root, so the top margin is rootHeight - y -
				// height. For example, a root 1080 tall with y=100 and height=200 gives topMargin
				// 780.
				topMargin = mRootView.getHeight() - (int) y - (int) height;
				Log.e(TAG, "##################");
				// Only geometry is stored here. The create and play calls later read it into the
				// LayoutParams of the view.
				ViewContent vc = getViewContent(viewId);
				vc.width = (int) width;
				vc.height = (int) height;
				vc.leftMargin = leftMargin;
				vc.topMargin = topMargin;
			}
		}, 0);
	}

	public void ActivityRemoveView(final int viewId)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				Log.e(TAG, "ActivityRemoveView " + viewId);
				ViewContent vc = getViewContent(viewId);
				if (vc != null)
				{
					if (vc.view instanceof VideoView)
					{
						VideoView vv = (VideoView) vc.view;
						try
						{
							vv.stopPlayback();
						} catch (Exception e1)
						{
							e1.printStackTrace();

						}
					}

					// This id's wrapper is the child of the root that holds its view.
					Object wrapper = vc.view;
					// The loop stops at the first ancestor whose parent is the root. If vc.view is
					// null, or sits under no root child, the walk ends at null or at the top of
					// the view tree and matches no child.
					while (wrapper instanceof View && ((View) wrapper).getParent() != mRootView)
					{
						wrapper = ((View) wrapper).getParent();
					}
					// Removes that wrapper alone, from the back so no child is skipped
					for (int i = mRootView.getChildCount() - 1; i >= 0; i--)
					{
						// Child 0 and the other ids' wrappers are kept. The wrapper must be a
						// LinearLayout or the cast throws.
						if (i != 0 && mRootView.getChildAt(i) == wrapper)
						{
							LinearLayout l1 = (LinearLayout) mRootView.getChildAt(i);
							mRootView.removeView(l1);
							l1.removeAllViews();
						}
					}

				}
				else
				{
					return;
				}
			}
		}, 0);

	}

	public void ActivityPlayVideo(final int viewId)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				Log.e(TAG, "#ActivityPlayVideo " + viewId);

				ViewContent vc = getViewContent(viewId);

				// Assumes the entry's view was set by ActivityPreloadVideoData; any other view
				// type fails this cast.
				VideoView videoView = (VideoView) vc.view;

				if (videoView != null)
				{
					// A View can have only one parent, so it is detached before it goes into the
					// new wrapper; addView would throw otherwise.
					ViewGroup vg = (ViewGroup) videoView.getParent();
					if (vg != null)
					{
						vg.removeView(videoView);
					}

					LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(vc.width, vc.height);
					// The size and margins come from setupView, and the fill-parent LinearLayout
					// wrapper lets the margins place the video anywhere in the root.
					videoParams.setMargins(vc.leftMargin, vc.topMargin, 0, 0);
					videoView.setLayoutParams(videoParams);
					videoView.setVisibility(View.VISIBLE);
					videoView.requestFocus();
					// VideoView is a SurfaceView. setZOrderOnTop puts its surface above the
					// window, so the video shows over the surfaces beneath it.
					videoView.setZOrderOnTop(true);
					videoView.start();

					LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					LinearLayout l1 = new LinearLayout(mActivity);
					l1.setLayoutParams(fillParams);

					videoView.setOnTouchListener(onVideoclick);

					l1.addView(videoView);

					mRootView.addView(l1);
				}
			}
		}, 0);
	}

	public float getRatio()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Width over height in pixels; for example, 1920x1080 gives about 1.78.
		float ratio = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;
		Log.e(TAG, "getRatio " + ratio);
		return ratio;
	}

	public void ActivityStopVideo(final int viewId)
	{
		Log.e(TAG, "ActivityStopVideo " + viewId);
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				ViewContent vc = getViewContent(viewId);

				if (vc != null && vc.view != null)
				{
					VideoView vv = (VideoView) vc.view;
					vv.stopPlayback();
				}
				// This call comes from a runnable on the UI thread with no delay, so
				// ActivityRemoveView runs inline and its own stopPlayback repeats the stop inside
				// a try.
				ActivityRemoveView(viewId);
			}
		}, 0);

	}

	public void ActivityPauseVideo(final int viewId)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				Log.e(TAG, "ActivityPauseVideo " + viewId);
				ViewContent vc = getViewContent(viewId);

				if (vc != null && vc.view != null)
				{
					VideoView vv = (VideoView) vc.view;
					// The position is saved before pause() so ActivityResumeVideo can seek back to
					// it.
					setPausePosition(viewId, vv.getCurrentPosition());
					vv.pause();
				}
			}
		}, 0);
	}

	public void ActivityResumeVideo(final int viewId)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				// Returns 0 when no position was saved or the stored value is not an Integer, so a
				// resume without a pause starts from the beginning.
				int position = getPausePosition(viewId);
				Log.e(TAG, "ActivityResumeVideo " + viewId + " position:" + position);
				ViewContent vc = getViewContent(viewId);

				if (vc != null && vc.view != null)
				{
					VideoView vv = (VideoView) vc.view;
					vv.seekTo(position);
					vv.start();
				}
			}
		}, 0);
	}

	public void setViewHidden(final int viewId, final boolean hide)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				Log.e(TAG, "ActivitysetVideoPlayerHidden " + viewId + " " + hide);
				try
				{
					ViewContent vc = getViewContent(viewId);
					if (vc != null && vc.view != null)
					{
						if (hide)
						{
							vc.view.setVisibility(View.INVISIBLE);
						}
						else
						{
							vc.view.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, 0);
	}

	public void ActivitysetVideoPlayerAlpha(final int viewId, final float alpha)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				Log.e(TAG, "ActivitysetVideoPlayerAlpha " + viewId + " " + alpha);

				// Maps 0..1 to 0..255 by truncation; for example, 0.5 gives 127. The colour is
				// white at that alpha.
				int nAlpha = (int) (alpha * 255);
				try
				{
					ViewContent vc = getViewContent(viewId);
					if (vc != null)
					{
						// A null view here throws, and the empty catch swallows it.
						vc.view.setBackgroundColor(Color.argb(nAlpha, 255, 255, 255));
					}
				} catch (Exception e)
				{
				}
			}
		}, 0);
	}

	public void ActivityseekVideoToTime(final int viewId, final float time) // second
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				ViewContent vc = getViewContent(viewId);

				if (vc != null)
				{
					Log.e(TAG, "seekVideoToTime " + viewId + " " + time);
					VideoView vv = (VideoView) vc.view;
					try
					{
						// Seconds to milliseconds; for example, 2.5 gives 2500.
						int ntime = (int) (time * 1000);
						vv.seekTo(ntime);
						Log.e(TAG, "seekTo " + ntime);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}, 0);
	}

	void setPausePosition(int viewId, int stopPosition)
	{
		ViewContent vc = getViewContent(viewId);
		if (vc != null)
		{
			try
			{
				vc.setExtValue(VIDEO_POSITION_KEY, stopPosition);
			} catch (Exception e)
			{
			}
		}
	}

	int getPausePosition(int viewId)
	{
		ViewContent vc = getViewContent(viewId);
		if (vc != null)
		{
			try
			{
				return (Integer) vc.getExtValue(VIDEO_POSITION_KEY);
			} catch (Exception e)
			{
			}
		}
		return 0;
	}

	/**
	 * Unlike most methods here, this reads the position on the caller's thread, with no post.
	 */
	public float ActivityGetCurrentVideoTime(int viewId)
	{
		ViewContent vc = getViewContent(viewId);
		if (vc != null)
		{
			try
			{
				VideoView videoview = (VideoView) vc.view;
				if (videoview != null)
				{
					Log.e(TAG, "" + videoview.getCurrentPosition());
					// Milliseconds to seconds; for example, 1500 gives 1.5.
					return videoview.getCurrentPosition() / 1000.0f;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0.0f;
	}

	public void ActivitySetProgressIndicator(final String filePath, final int count, final float interval)
	{
		Log.e(TAG, "ActivitySetProgressIndicator " + filePath + " " + count + " " + interval);

		// Posted through the activity, not through runOnUiThread, so this work is tied to no view
		// id and cancelViewTasks cannot withdraw it.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Replaces the shared animation. The frames are filePath followed by the index
					// and ".png"; for example, "dir/load" with count 3 loads load0.png, load1.png
					// and load2.png, each shown for interval milliseconds after truncation to int.
					animation = new AnimationDrawable();
					for (int i = 0; i < count; i++)
					{
						Drawable frame = Drawable.createFromPath(filePath + i + ".png");
						animation.addFrame(frame, (int) interval);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	public void ActivityShowProgressIndicator()
	{
		Log.e(TAG, "ActivitySetProgressIndicator");
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// With no frames set, a standard indeterminate spinner of 100x100 pixels is
					// shown in place of the animation.
					if (animation == null)
					{
						Log.e(TAG, "animation null");
						LinearLayout layout = new LinearLayout(mActivity);

						ProgressBar progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleLarge);

						progressBar.setIndeterminate(true);
						progressBar.setVisibility(View.VISIBLE);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);

						layout.setGravity(Gravity.CENTER);
						layout.addView(progressBar, params);

						// Both branches give the layout the same id, so
						// ActivityHideProgressIndicator removes whichever kind was shown.
						layout.setId(PROGRESS_INDICATOR);

						mRootView.addView(layout);

					}
					else
					{
						Log.e(TAG, "--ActivitySetProgressIndicator addFrame");
						Log.e(TAG, "ActivitySetProgressIndicator getChildCount " + mRootView.getChildCount());
						Log.e(TAG, "ActivitySetProgressIndicator ProgressImageView");
						ImageView progressImageView = new ImageView(mActivity);

						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						progressImageView.setLayoutParams(params1);
						progressImageView.setImageDrawable(animation);
						animation.start();

						LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						LinearLayout llprogress = new LinearLayout(mActivity);
						llprogress.setId(PROGRESS_INDICATOR);
						llprogress.setLayoutParams(fillParams);
						llprogress.setGravity(Gravity.CENTER);
						llprogress.addView(progressImageView);

						mRootView.addView(llprogress);

						Log.e(TAG, "ActivitySetProgressIndicator mRootView.addView");
						Log.e(TAG, "ActivitySetProgressIndicator getChildCount " + mRootView.getChildCount());
					}
				} catch (Exception e)
				{

					e.printStackTrace();
				}
			}
		});
	}

	public void ActivityHideProgressIndicator()
	{
		Log.e(TAG, "ActivityHideProgressIndicator");

		// The stop runs on the calling thread, before the layout is removed on the UI thread.
		if (animation != null)
		{
			animation.stop();
		}

		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.e(TAG, "ActivityHideProgressIndicator getChildCount " + mRootView.getChildCount());
				// Walks from the back so removing a child skips none
				for (int i = mRootView.getChildCount() - 1; i >= 0; i--)
				{
					// Child 0 is skipped, and each other child must be a LinearLayout or the cast
					// throws. Every layout with the indicator id is removed, including duplicates
					// from repeated shows.
					if (i != 0)
					{
						LinearLayout l1 = (LinearLayout) mRootView.getChildAt(i);
						Log.e(TAG, "ActivityHideProgressIndicator " + l1.getId());
						if (l1.getId() == PROGRESS_INDICATOR)
						{
							Log.e(TAG, "ActivityHideProgressIndicator mRootView.removeView");
							mRootView.removeView(l1);
							l1.removeAllViews();
						}
					}
				}

			}
		});
	}

	public void ActivityWebview(final int viewId, final String url)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				ViewContent vc = getViewContent(viewId);

				if (vc != null)
				{
					WebView webView = new WebView(mActivity);
					webView.setWebViewClient(new MyWebViewClient());

					webView.loadUrl(url);
					// Already on the main thread with no delay, so addView runs inline and
					// attaches the WebView at once.
					addView(viewId, webView);
				}
			}
		}, 0);
	}

	public void SetupTextEdit(final int viewId, final String text, final boolean visible, final float x, final float y, final float width, final float height)
	{

		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				// Both calls run inline on the main thread, so the geometry is stored before
				// addView reads it for the EditText's LayoutParams.
				setupView(viewId, visible, x, y, width, height);
				EditText editText = new EditText(mActivity);
				editText.setText(text);
				addView(viewId, editText);
			}
		}, 0);

	}

	public void setupAdView(final int viewId, final String adUnitID, final int adSize, final boolean visible, final float x, final float y, final float width, final float height)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				setupView(viewId, visible, x, y, width, height);

				AdView view = new AdView(mActivity);

				// The size codes run from 0 to 3 and map to BANNER, LARGE_BANNER, MEDIUM_RECTANGLE
				// and SMART_BANNER; any other value leaves the size unset.
				switch (adSize)
				{
					case 0:
						view.setAdSize(AdSize.BANNER);
						break;
					case 1:
						view.setAdSize(AdSize.LARGE_BANNER);
						break;
					case 2:
						view.setAdSize(AdSize.MEDIUM_RECTANGLE);
						break;
					case 3:
						view.setAdSize(AdSize.SMART_BANNER);
						break;
				}
				ViewContent vc = getViewContent(viewId);
				if (vc != null)
				{
					vc.view = view;

					LinearLayout.LayoutParams adViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					adViewParam.gravity = Gravity.CENTER;
					view.setLayoutParams(adViewParam);

					LinearLayout.LayoutParams adTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					adTextParams.gravity = Gravity.CENTER;

					// The nesting is l3, which fills the root, holding l2, which is sized and
					// offset by the stored geometry, holding l1, a vertical full-width column that
					// centres the ad. Only l3 is a direct child of the root, which is the wrapper
					// ActivityRemoveView finds.
					LinearLayout l1 = new LinearLayout(mActivity);
					l1.setOrientation(LinearLayout.VERTICAL);
					l1.setLayoutParams(adTextParams);

					l1.addView(view);

					{
						LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(vc.width, vc.height);
						videoParams.setMargins(vc.leftMargin, vc.topMargin, 0, 0);
						LinearLayout l2 = new LinearLayout(mActivity);
						l2.setLayoutParams(videoParams);
						l2.addView(l1);

						LinearLayout l3 = new LinearLayout(mActivity);
						LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						l3.setLayoutParams(fillParams);

						l3.addView(l2);
						mRootView.addView(l3);
					}
				}
				AdRequest adRequest;
				// Test mode ignores adUnitID, uses a fixed test unit id and marks the emulator as
				// a test device.
				if (CommonAppInfoBase.ADMOB_TEST_MODE)
				{
					view.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
					adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				}
				else
				{
					view.setAdUnitId(adUnitID);
					adRequest = new AdRequest.Builder().build();
				}

				// Start loading the ad in the background.
				view.loadAd(adRequest);
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}, 0);
	}

	protected void addView(final int viewId, final View view)
	{
		runOnUiThread(viewId, new Runnable()
		{
			public void run()
			{
				ViewContent vc = getViewContent(viewId);
				if (vc != null)
				{
					vc.view = view;
					// The view takes the stored size and margins, while its wrapper fills the root
					// so the margins act as an offset from the root's top-left corner.
					LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(vc.width, vc.height);
					videoParams.setMargins(vc.leftMargin, vc.topMargin, 0, 0);
					view.setLayoutParams(videoParams);

					LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					LinearLayout l1 = new LinearLayout(mActivity);
					l1.setLayoutParams(fillParams);
					l1.addView(view);
					l1.setBackgroundColor(Color.TRANSPARENT);
					// setBackgroundColor leaves ColorDrawables here, and alpha 0 makes them fully
					// clear. A WebView keeps the colour inside and has no background drawable.
					l1.getBackground().setAlpha(0);

					view.setBackgroundColor(Color.TRANSPARENT);
					// A view can lack a background drawable, so this is checked, unlike the
					// wrapper above, whose background was just set.
					if (view.getBackground() != null) view.getBackground().setAlpha(0);

					mRootView.addView(l1);
				}
			}
		}, 0);

	}
}
