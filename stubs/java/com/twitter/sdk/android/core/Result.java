// Stand-in for the Twitter Kit: the answer of a login or API call.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
