/*
 * Hosts a Cocos2d-x GL player for the static APProject and connects the native code, through
 * JniCommunicator, to Android features. onCreate builds the ExternalViewManager, registers the
 * activity with JniCommunicator and calls setArtpig. setArtpig checks the project, requests the
 * orientation and passes the path, ID, first page and screen size to the native player. Static
 * methods called from native code start billing price queries (cocosPriceRequest repeatedly, then
 * cocosCommitPrice), purchases, screen captures, sharing and progress dialogs. Results go back
 * either on the GL thread or through mPendingForegroundGLTasks, which onResume drains. Camera and
 * album results are downsampled, cropped, rotated by EXIF and saved to UtilVer2.saveFilePath.
 */
package com.torlalio.artpiglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.torlalio.artpiglib.config.CommonAppInfoBase;
import com.torlalio.artpiglib.config.RCBase;
import com.torlalio.artpiglib.gcm.GcmServiceManager;
import com.torlalio.trivialdrivesample.util.IabHelper;
import com.torlalio.trivialdrivesample.util.IabResult;
import com.torlalio.trivialdrivesample.util.Inventory;
import com.torlalio.trivialdrivesample.util.Purchase;
import com.torlalio.trivialdrivesample.util.SkuDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ArtPigCocosActivity extends Cocos2dxActivity {

	/**
	 * Matched in onActivityResult only after the billing helper's request code has been checked,
	 * so these values must differ from RC_REQUEST.
	 */
	public static final int CAMERA_REQUEST_CODE = 55;
	public static final int ALBUM_REQUEST_CODE = 66;
	public static final int ORIENTATION_LANDSCAPE = 0;
	public static final int ORIENTATION_PORTRAIT = 1;

	/**
	 * Read once by setArtpig and handed to SetArtPigPlayerStatus, so it must be set before
	 * onCreate runs.
	 */
	public static boolean bDrm = false;

	static final String LOGTAG = "ArtPigCocosActivity";

	/**
	 * Static so that the static billing listener can queue work on the GL thread; it is assigned
	 * in onCreateView.
	 */
	static Cocos2dxGLSurfaceView mSurfaceView;

	private ExternalViewManager extViewManager;
	private AssetCopyManager assetCopyManager;

	/**
	 * Holds GL work created while the activity is in the background, because onActivityResult runs
	 * before onResume. onResume posts each task to the GL thread and then empties the list.
	 */
	ArrayList<Runnable> mPendingForegroundGLTasks = new ArrayList<Runnable>();

	private PowerManager.WakeLock mWakeLock;

	static {
		// Runs when the class loads, so the native library is present before any JniCommunicator
		// native call.
		System.loadLibrary(CommonAppInfoBase.JNI_LIBRARY_NAME);
	}

	/**
	 * Casts the static context kept by Cocos2dxActivity, so it throws ClassCastException if that
	 * context is not this class.
	 */
	public static ArtPigCocosActivity getActivity() {
		return (ArtPigCocosActivity) getContext();
	}

	public ExternalViewManager getExtViewManager() {
		return this.extViewManager;
	}

	public AssetCopyManager getAssetCopyManager() {
		return this.assetCopyManager;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.e(LOGTAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
		// Billing results go to the helper first so that the purchase flow can complete; every
		// other request falls through to the camera and album handling.
		if (mHelper != null && mHelper.getRequestCode() == requestCode) {
			// Pass on the activity result to the helper for handling
			mHelper.handleActivityResult(requestCode, resultCode, data);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CAMERA_REQUEST_CODE:
				case ALBUM_REQUEST_CODE:
					// A RESULT_OK with null data queues nothing, so native code receives no
					// message for that pick.
					if (data != null) {
						final String tempSaveFilePath = UtilVer2.saveFilePath;
						final String s;
						if (saveImageFile(data, tempSaveFilePath)) {
							s = UtilVer2.successNotification;
						}
						else {
							s = UtilVer2.failureNotification;
						}
						// Not run directly, since the GL view may not have resumed yet; onResume
						// delivers the message after its 100 ms delay.
						mPendingForegroundGLTasks.add(new Runnable() {
							@Override
							public void run() {
								JniCommunicator.notifyMessage(s);
							}
						});

					}
					break;

				default:
					break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled camera or album pick reaches native code as the failure message.
			switch (requestCode) {
				case CAMERA_REQUEST_CODE:
				case ALBUM_REQUEST_CODE:
					mPendingForegroundGLTasks.add(new Runnable() {
						@Override
						public void run() {
							JniCommunicator.notifyMessage(UtilVer2.failureNotification);
						}
					});
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Makes the parent folder, resolves the URI to a file path, reads the EXIF orientation and
	 * loads the image downsampled to half the longer screen side. It then crops from the top-left
	 * to at most the longer side, rotates, and saves. For example, on a 1080x1920 screen, width is
	 * 1920 and loadImage gets 960. Any exception returns false.
	 */
	private boolean saveImageFile(final Intent data, final String tempSaveFilePath) {
		try {
			File f = new File(FilenameUtils.getFullPath(tempSaveFilePath));

			if (!f.exists()) {
				// mkdir creates only the last folder level; if a higher level is missing, the
				// later save throws and the method returns false.
				f.mkdir();
				Log.e(LOGTAG, " folder.mkdir()");
			}

			Uri selectedImage = data.getData();

			String imagePath = UtilVer2.getRealPathFromURI(getActivity(), selectedImage);

			Log.e(LOGTAG, " imagePath: " + imagePath);

			// 1. 선택한 이미지가 같은 경로에 있는 경우는 이미 저장되어 있음:
			if (imagePath.equals(tempSaveFilePath)) {
				return false;
			}

			ExifInterface exif = new ExifInterface(imagePath);
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			Log.e(LOGTAG, "exifOrientation: " + exifOrientation);

			int exifDegree = UtilVer2.exifOrientationToDegrees(exifOrientation);

			Log.e(LOGTAG, "exifDegree: " + exifDegree);

			Point pt = getScreenDimension();
			int width;

			// Takes the longer side of the screen, whatever the current orientation is.
			if (pt.x > pt.y) {
				width = pt.x;
			}
			else {
				width = pt.y;
			}

			Bitmap bmp = UtilVer2.loadImage(imagePath, width / 2);

			int cropStartX = 0;
			int cropStartY = 0;
			// Clamps the crop so it never exceeds the bitmap; for example, a 960x1280 bitmap with
			// width 1920 is kept whole at 960x1280.
			int rotate_width = Math.min(bmp.getWidth(), width);
			int rotate_height = Math.min(bmp.getHeight(), width);

			Bitmap cropImg = UtilVer2.cropImage(bmp, cropStartX, cropStartY, rotate_width, rotate_height);
			cropImg = UtilVer2.rotate(cropImg, exifDegree);

			UtilVer2.SaveBitmapToFileCache(cropImg, tempSaveFilePath);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the default display's metrics, so the result follows the current orientation.
	 */
	public Point getScreenDimension() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		return new Point(screenWidth, screenHeight);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Log.e(LOGTAG, "Cocos2dxGLSurfaceView onCreateView");

		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		mSurfaceView = glSurfaceView;

		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		return glSurfaceView;
	}

	/**
	 * Stays null until InitBiling creates the helper.
	 */
	public static IabHelper getIabHelper() {
		return mHelper;
	}

	// InApp Billing
	protected void InitBiling() {

		// base64EncodedPublicKey 암호변환 키값
		Log.i(LOGTAG, "InitBiling");

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(getActivity(), CommonAppInfoBase.BASE64_PUBLIC_KEY);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener will be called
		// once setup completes.
		Log.d(LOGTAG, "Starting setup.");

		// Setup is asynchronous. On success it queries the inventory for every SKU in
		// additionalSkuList, and the results go to mQueryFinishedListener. A setup failure is only
		// logged, while an exception thrown by the query opens the native purchase error dialog.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(LOGTAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(LOGTAG, "result: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				}

				// IAB is fully set up. Now, let's query the prices of the requested products.
				try {
					if (mHelper != null) {
						mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
					}
				} catch (Exception e) {
					e.printStackTrace();
					JniCommunicator.openPurchaseErrDialog();
				}
			}
		});

	}

	/**
	 * Pairs each requested product ID with the native variable that should receive its price. The
	 * list is cleared after a successful inventory query.
	 */
	static ArrayList<Product> alProduct = new ArrayList<Product>();
	static List additionalSkuList = new ArrayList<String>();

	/**
	 * Call once per product before cocosCommitPrice; calling twice for the same ID adds it twice.
	 */
	public static void cocosPriceRequest(String productID, String variable) {
		Log.e(LOGTAG, "##cocosPriceRequest:productID " + productID + " variable:" + variable);
		alProduct.add(new Product(productID, variable));
		additionalSkuList.add(productID);
		Log.e(LOGTAG, "alProduct " + alProduct.size());
	}

	/**
	 * Each call runs InitBiling, which builds a new IabHelper and starts a new setup and price
	 * query.
	 */
	public static void cocosCommitPrice() {
		Log.e(LOGTAG, "cocosCommitPrice");
		getActivity().InitBiling();
	}

	// Passes the price of each requested product to the native side
	static IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		// For each requested product that has SKU details, schedules AddPrice on the GL thread 200
		// ms later. Products without details are skipped. On failure the method returns before
		// clearing, so the pending entries carry over to the next commit.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.e(LOGTAG, "onQueryInventoryFinished");

			if (result.isFailure()) {
				return;
			}

			Log.e(LOGTAG, "alProduct " + alProduct.size());

			for (int i = 0; i < alProduct.size(); i++) {
				Product product = alProduct.get(i);
				SkuDetails sku = inventory.getSkuDetails(product.getProduct());
				if (sku != null) {
					final String productPrice = sku.getPrice();
					final String value = alProduct.get(i).getValue();
					Log.e(LOGTAG, "QueryInventoryFinishedListener: productPrice " + productPrice + " value: " + value);

					TimerTask myTaskAddPrice = new TimerTask() {
						@Override
						public void run() {
							mSurfaceView.queueEvent(new Runnable() {
								@Override
								public void run() {
									JniCommunicator.AddPrice(productPrice, value);
								}
							});
						}
					};
					// Each scheduled price uses its own new Timer, and each Timer runs its own
					// thread.
					new Timer().schedule(myTaskAddPrice, 200);
				}
			}

			alProduct.clear();
		}
	};

	/**
	 * Stores the notifications and the consumable flag in statics that the purchase listener and
	 * didFinishPurchase read later, so a second purchase started before the first ends overwrites
	 * them.
	 */
	public static void BuyItem(String item_name, String successNotification, String failureNotification, boolean consumable) {
		if (mHelper == null) {
			getActivity().InitBiling();
		}
		Log.i(LOGTAG, "BuyItem: " + item_name);

		mSuccessNotification = successNotification;
		mFailureNotification = failureNotification;
		mConsumable = consumable;

		String payload = "";

		mHelper.flagEndAsync();
		// The result comes back through onActivityResult, which hands it to mHelper when the
		// request code matches.
		mHelper.launchPurchaseFlow(getActivity(), item_name, RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	static IabHelper mHelper;

	static final int RC_REQUEST = 10001;

	/**
	 * Both methods build a dialog on the activity, so they must be called on the UI thread.
	 */
	static void complain(String message) {
		Log.e(LOGTAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	static void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(LOGTAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	// 동일한 제품을 여러 번 구매할 수 있는지 나타냅니다. 제품이 소비될 수 있다면 true입니다.
	static boolean mConsumable;

	// Callback for when a purchase is finished
	public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure whose message contains "Item Already Owned" counts as success. A successful
		// consumable purchase is consumed first, and the consume result decides the message. Any
		// other outcome is reported directly.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.e(LOGTAG, "mPurchaseFinishedListener Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				Log.e(LOGTAG, "mPurchaseFinishedListener mHelper == null");
				return;
			}

			boolean success;

			if (result.isFailure()) {

				// Depends on the exact wording of the helper's message text.
				if ((result.getMessage()).contains("Item Already Owned")) {
					success = true;

				}
				else {
					success = false;
				}

			}
			else if (!verifyDeveloperPayload(purchase)) {
				success = false;
			}
			else {
				success = true;
			}

			if (success && mConsumable) {
				// 소비 가능 아이템 처리
				mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						getActivity().didFinishPurchase(purchase, result.isSuccess());
					}
				});
			}
			else {
				// 소비 불가능 아이템 처리
				getActivity().didFinishPurchase(purchase, success);
			}
		}
	};

	/**
	 * Sends the stored success or failure message on the GL thread.
	 */
	public void didFinishPurchase(final Purchase purchase, final boolean succ) {
		getActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (succ) {
					JniCommunicator.notifyMessage(mSuccessNotification);
				}
				else {
					JniCommunicator.notifyMessage(mFailureNotification);
				}
			}
		});
	}

	static boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	/**
	 * Only logs the result of an inventory query; it changes no state.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.e(LOGTAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(LOGTAG, "result: " + result);
				return;
			}
			else {
				Log.e(LOGTAG, "Query inventory was successful.");
			}
		}
	};

	/**
	 * Set by BuyItem and read on the GL thread by didFinishPurchase.
	 */
	static public String mSuccessNotification;
	static public String mFailureNotification;

	/**
	 * Created by launchRingDialog and dismissed by launchRingDialogOff.
	 */
	public static ProgressDialog ringProgressDialog;

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOGTAG, "onDestroy()");
	}

	/*
	 * GCM settings
	 * Register device token (when the activity starts).
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// When the flag is set, registration starts on every onStart, not only the first one.
		if (CommonAppInfoBase.REGIST_GCM_ONSTART) {
			GcmServiceManager.getInstance().startGcmRegistrationService(CommonAppInfoBase.GCM_SENDER_ID, this);
		}
		Log.d(LOGTAG, "onStart()");
	}

	/*
	 * GCM settings
	 * Unbind service
	 */
	@Override
	protected void onStop() {
		// super.onStop is inside the try, so an exception from it or from unbinding is only
		// printed.
		try {
			super.onStop();
			GcmServiceManager.getInstance().unbindService(this);
			Log.d(LOGTAG, "onStop()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(LOGTAG, "onCreate");

		// Created before setArtpig so it already exists when the native player starts.
		this.extViewManager = new ExternalViewManager(this);

		JniCommunicator.SetActivity(this);

		setArtpig();
	}

	/**
	 * Must be set through setProject before the activity starts; otherwise setArtpig finishes the
	 * activity.
	 */
	private static APProject project;

	public static APProject getProject() {
		return project;
	}

	public static void setProject(APProject project) {
		ArtPigCocosActivity.project = project;
	}

	private void setArtpig() {

		// A missing project, or an empty or null path or project ID, closes the activity at once.
		if ((project == null) ||
				((project.getPath() == null) || (project.getPath().length() == 0))
				|| ((project.getProjectID() == null) || (project.getProjectID().length() == 0))) {

			finish();
			return;
		}

		Log.e(LOGTAG, "setArtpig ");

		String wPath = ProjectManager.getExternalPackageDirectory() + "/";

		try {
			// Errors while creating the folder are ignored; the path is still passed to native
			// code.
			new File(wPath).mkdirs();
		} catch (Exception e1) {
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		int wWidth, wHeight;

		// The values 1 and 0 match Android's portrait and landscape screen-orientation constants;
		// both branches read the metrics in the same way.
		if (project.isProtrait()) {
			setRequestedOrientation(ORIENTATION_PORTRAIT);
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			wWidth = displayMetrics.widthPixels;
			wHeight = displayMetrics.heightPixels;
		}
		else {
			setRequestedOrientation(ORIENTATION_LANDSCAPE);
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			wWidth = displayMetrics.widthPixels;
			wHeight = displayMetrics.heightPixels;
		}

		JniCommunicator.SetActivity(this);

		String path = project.getPath();
		String projectID = project.getProjectID();
		String firstPage = project.getFirstPage();

		if (path == null) {
			path = "";
		}
		if (projectID == null) {
			projectID = "";
		}
		// Only firstPage can still be null here, because the check above already rejected a null
		// path or ID; native code receives "" instead.
		if (firstPage == null) {
			firstPage = "";
		}

		if (JniCommunicator.SetArtPigPlayerStatus(path, projectID, firstPage, wWidth, wHeight, bDrm, "", wPath) == false) {
			finish();
		}

		// Registers each sub-project under the project path, so path "/p" with sub-project "s"
		// becomes "/p/s", named "s".
		for (int i = 0; i < project.getSubProjects().size(); i++) {
			String pName = project.getSubProjects().get(i);
			JniCommunicator.setProjectPath((project.getPath() + "/" + pName), pName);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(LOGTAG, "onResume");
		Handler mHandler = new Handler();
		// After 100 ms, posts every pending task to the GL thread and then clears the list;
		// runOnGLThread only queues, so clearing afterwards loses nothing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (Runnable r : mPendingForegroundGLTasks) {
					runOnGLThread(r);
				}
				mPendingForegroundGLTasks.clear();
			}
		}, 100);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes every back-key event, both down and up. mQuitDialogDisplayed keeps the second
		// event from opening a second dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (CommonAppInfoBase.SHOW_QUIT_DIALOG) {
				showQuitDialog();
			}
			else {
				quitArtPigProject();
			}
			return true;
		}
		else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Static, so only one quit dialog is shown at a time; each button resets it.
	 */
	static boolean mQuitDialogDisplayed = false;

	public void showQuitDialog() {
		if (!mQuitDialogDisplayed) {
			mQuitDialogDisplayed = true;

			AlertDialog.Builder alt_bld = DialogUtils.CreateCenterAlignmentTextDialog(getActivity(), RCBase.string_cocosQuitTitle, RCBase.string_cocosQuitMessage);

			// The positive button carries the "no" label and closes the dialog, while the negative
			// button carries "yes" and quits.
			alt_bld.setCancelable(false).setPositiveButton(RCBase.string_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					mQuitDialogDisplayed = false;
				}
			}).setNegativeButton(RCBase.string_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					quitArtPigProject();
					mQuitDialogDisplayed = false;
				}
			});
			AlertDialog alert = alt_bld.create();

			alert.show();
		}
	}

	/**
	 * A standalone activity ends the whole process after the native quit; when embedded in a
	 * parent activity, only the native side quits.
	 */
	public void quitArtPigProject() {
		Activity parent = getParent();
		if (parent == null) {
			JniCommunicator.QuitProcess();
			System.exit(0);
		}
		else {
			JniCommunicator.QuitProcess();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(LOGTAG, "pause artpig activity");
	}

	public static void shareTextUrl() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// The flag removes the chosen share target from the task when the task is reset.
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
		share.putExtra(Intent.EXTRA_TEXT, "http://app.example/");

		getActivity().startActivity(Intent.createChooser(share, "Share link!"));
	}

	public static void shareImage() {
		Intent share = new Intent(Intent.ACTION_SEND);

		// If you want to share a png image only, you can do:
		// setType("image/png"); OR for jpeg: setType("image/jpeg");
		share.setType("image/*");

		// Always shares the same PNG in the root of external storage, passed as a file Uri.
		String path = Environment.getExternalStorageDirectory() + "/myImage.png";
		File imageFileToShare = new File(path);

		Uri uri = Uri.fromFile(imageFileToShare);
		share.putExtra(Intent.EXTRA_STREAM, uri);

		getActivity().startActivity(Intent.createChooser(share, "Share Image!"));
	}

	/**
	 * Opens a chooser on an email intent and adds labeled intents for installed text-sharing apps
	 * whose package names contain the listed substrings, each with its own literal text. A package
	 * containing "android.email" pins the email intent to that package instead of getting an entry
	 * of its own.
	 */
	public static void shareSns() {
		Intent email = new Intent();
		email.setAction(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("share_email_native"));
		email.putExtra(Intent.EXTRA_SUBJECT, "share_email_subject");
		email.setType("message/rfc822");

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		PackageManager packManager = getActivity().getPackageManager();
		Intent openInChooser = Intent.createChooser(email, "share_chooser_text");

		// Lists every activity that accepts a plain-text ACTION_SEND.
		List<ResolveInfo> resInfo = packManager.queryIntentActivities(shareIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if (packageName.contains("android.email")) {
				email.setPackage(packageName);
			}
			else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("com.kakao.talk")) {    //  com.android.mms -> mms 메시지
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				if (packageName.contains("twitter")) {
					intent.putExtra(Intent.EXTRA_TEXT, "twitter");
				}
				else if (packageName.contains("facebook")) {
					intent.putExtra(Intent.EXTRA_TEXT, "http://app.example/");
				}
				else if (packageName.contains("mms")) // com.android.mms -> 메시지
				{
					intent.putExtra(Intent.EXTRA_TEXT, "share_sms");
				}
				else if (packageName.contains("com.kakao.talk")) // com.kakao.talk.activity.SelectTalkActivity -> 메시지
				{
					intent.putExtra(Intent.EXTRA_TEXT, "kakao");
				}
				else if (packageName.contains("android.gm")) // gmail
				{
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("share_email_gmail"));
					intent.putExtra(Intent.EXTRA_SUBJECT, "share_email_subject");
					intent.setType("message/rfc822");
				}

				// Keeps each app's own label and icon in the chooser.
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packManager), ri.icon));
			}
		}

		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		getActivity().startActivity(openInChooser);
	}

	public static void ActivityFacebook() {
		Log.e(LOGTAG, "ActivityFacebook");
	}

	public void ActivitysendSns() {
		Log.e(LOGTAG, "ActivitysendSns");
		// Moves to the UI thread because the chooser is started from a non-UI call.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareSns();
			}
		});
	}

	/**
	 * Must run on the GL thread with a current EGL context. It reads the given rectangle, scales
	 * it only when both resized sizes exceed 1 (for example, 0 keeps the capture size), writes a
	 * PNG and notifies native code on the calling thread.
	 */
	public static void CaptureScreen(String saveFilePath, String successNotification, String failureNotification, float x, float y, float width, float height, float resizedWidth, float resizedHeight) {

		EGL10 egl = (EGL10) EGLContext.getEGL();
		GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
		Bitmap bmp = UtilVer2.SavePixels((int) x, (int) y, (int) width, (int) height, gl);
		if (resizedWidth > 1.0f && resizedHeight > 1.0f) {
			bmp = Bitmap.createScaledBitmap(bmp, (int) resizedWidth, (int) resizedHeight, true);
		}
		File imagePath = new File(saveFilePath);

		Log.e(LOGTAG, "saveBitmap imagePath: " + imagePath.toString());

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(imagePath);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e(LOGTAG, e.getMessage(), e);
			JniCommunicator.notifyMessage(failureNotification);
			return;
		} catch (IOException e) {
			Log.e(LOGTAG, e.getMessage(), e);
			IOUtils.closeQuietly(fos);
			JniCommunicator.notifyMessage(failureNotification);
			return;
		}

		JniCommunicator.notifyMessage(successNotification);
	}

	public static void launchRingDialog() {
		// Shows an indeterminate spinner that the user can dismiss with back.
		ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", " ", true);
		ringProgressDialog.setCancelable(true);
	}

	public static void launchRingDialogOff() {
		try {
			// Any exception, such as the dialog never having been shown, is printed and ignored.
			ringProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
