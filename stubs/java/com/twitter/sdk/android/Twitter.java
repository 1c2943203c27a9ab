// Stand-in for the Twitter Kit (Fabric): the kit handed to Fabric.with, and the way to an API client.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {

    /** The stand-in signs no request, so the app's keys are not needed. */
    public Twitter(TwitterAuthConfig authConfig) {
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
