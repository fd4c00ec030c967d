/*
 * Stand-in for Google Play services' Instance ID (play-services-iid), which can't be had here:
 * no network. It hands out one fresh token per sender and scope, kept until it is deleted.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {

    private static final InstanceID sInstance = new InstanceID();

    private final Map<String, String> mTokens = new HashMap<String, String>();

    public static InstanceID getInstance(Context context) {
        return sInstance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = authorizedEntity + "/" + scope;
        String token = mTokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mTokens.put(key, token);
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        mTokens.remove(authorizedEntity + "/" + scope);
    }

    /** Whether the token is one this instance has handed out and not deleted. */
    public synchronized boolean isValid(String token) {
        return mTokens.containsValue(token);
    }
}
