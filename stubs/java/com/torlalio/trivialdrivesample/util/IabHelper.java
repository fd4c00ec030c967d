/*
 * Stand-in for the app store's in-app billing client, which can't be had here. It plays the
 * store on this host: setup succeeds; a price query answers the products its catalogue lists;
 * a purchase answers unpaid unless the product was marked paid; a bought product stays owned
 * until it is consumed. The catalogue is empty and nothing is paid unless a caller's own call
 * (listProduct, markPaid) says so. Answers come on the main thread; a purchase's answer comes to
 * the activity's onActivityResult under the request code it was launched with, as a store
 * screen's would.
 */
package com.torlalio.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "developerPayload";

    static final Map<String, String> sCatalogue = new HashMap<String, String>();
    static final Set<String> sPaid = new HashSet<String>();
    static final Set<String> sOwned = new HashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    boolean mDebugLog;
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Lists a product in the store's catalogue at the given price (a caller's own call). */
    public static synchronized void listProduct(String sku, String price) {
        sCatalogue.put(sku, price);
    }

    /** Marks a product as paid for, so that its purchase succeeds (a test's own call). */
    public static synchronized void markPaid(String sku) {
        sPaid.add(sku);
    }

    static String getResponseDesc(int response) {
        switch (response) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
            default: return response + ":Unknown";
        }
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (String sku : moreSkus) {
                if (querySkuDetails && sCatalogue.containsKey(sku)) {
                    inv.mSkuMap.put(sku, new SkuDetails(sku, sCatalogue.get(sku)));
                }
            }
        }
        answer(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    /** The stand-in runs one operation at a time, so nothing is left in progress to end. */
    public void flagEndAsync() {
    }

    public void launchPurchaseFlow(final Activity act, String sku, final int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        int response;
        synchronized (IabHelper.class) {
            if (sOwned.contains(sku)) {
                response = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
            } else if (sPaid.contains(sku)) {
                response = BILLING_RESPONSE_RESULT_OK;
                sOwned.add(sku);
            } else {
                response = BILLING_RESPONSE_RESULT_USER_CANCELED;
            }
        }
        final int resultCode = response == BILLING_RESPONSE_RESULT_USER_CANCELED ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        final Intent data = new Intent().putExtra(RESPONSE_CODE, response).putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_PAYLOAD, extraData);
        answer(new Runnable() {
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(act, requestCode, resultCode, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase = new Purchase(data.getStringExtra(EXTRA_SKU), data.getStringExtra(EXTRA_PAYLOAD));
            listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean owned;
        synchronized (IabHelper.class) {
            owned = purchase != null && sOwned.remove(purchase.mSku);
        }
        answer(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume")
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }

    void answer(Runnable runnable) {
        if (mDebugLog) {
            Log.d("IabHelper", "store answers on the main thread");
        }
        mMainHandler.post(runnable);
    }
}
