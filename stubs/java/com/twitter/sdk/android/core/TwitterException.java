// Stand-in for the Twitter Kit: the error a login or API call reports.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
