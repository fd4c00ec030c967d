/*
 * Stand-in for Google Cloud Messaging's topic subscriptions (play-services-gcm), which can't be
 * had here: no network. It remembers which topics each valid token is subscribed to.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub sInstance;

    private final Context mContext;
    private final Map<String, Set<String>> mTopics = new HashMap<String, Set<String>>();

    private GcmPubSub(Context context) {
        mContext = context;
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmPubSub(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The subscription is only kept in memory and extras are ignored, while the real GcmPubSub
     * sends it to the GCM server as a blocking network call.
     */
    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]+")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        if (!InstanceID.getInstance(mContext).isValid(registrationToken)) {
            throw new IOException("INVALID_TOKEN");
        }
        Set<String> topics = mTopics.get(registrationToken);
        if (topics == null) {
            topics = new HashSet<String>();
            mTopics.put(registrationToken, topics);
        }
        topics.add(topic);
    }

    /** The topics the token is subscribed to. */
    public synchronized Set<String> getTopics(String registrationToken) {
        Set<String> topics = mTopics.get(registrationToken);
        return topics == null ? new HashSet<String>() : new HashSet<String>(topics);
    }
}
