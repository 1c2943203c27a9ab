// Stand-in for the Twitter Kit: the app's consumer key and secret (the stand-in signs nothing with them).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
