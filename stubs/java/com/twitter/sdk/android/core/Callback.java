// Stand-in for the Twitter Kit: receives the answer of a login or API call on the main thread.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
