/*
 * Part of the stand-in for the app store's in-app billing client, which can't be had here (see
 * IabHelper).
 */
package com.torlalio.trivialdrivesample.util;

/** A product the store lists, with its price. */
public class SkuDetails {
    String mSku;
    String mPrice;

    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mSku + " " + mPrice;
    }
}
