/*
 * Part of the stand-in for the app store's in-app billing client, which can't be had here (see
 * IabHelper).
 */
package com.torlalio.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/** The store's answer to a query: the details of each requested product it lists. */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
