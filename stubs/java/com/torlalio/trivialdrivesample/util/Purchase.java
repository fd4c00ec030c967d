/*
 * Part of the stand-in for the app store's in-app billing client, which can't be had here (see
 * IabHelper).
 */
package com.torlalio.trivialdrivesample.util;

/** A completed purchase of one product, with the developer payload given at its start. */
public class Purchase {
    String mSku;
    String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
