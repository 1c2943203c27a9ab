// Stand-in for the Twitter Kit: a click signs in at once, on the main thread, as the stand-in account (setStandInAccount).
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private static long standInUserId = 2000000001L;
    private static String standInUserName = "standin_user";

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Twitter");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    /** Sets the account that later logins sign in as. */
    public static void setStandInAccount(long userId, String userName) {
        standInUserId = userId;
        standInUserName = userName;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** The stand-in opens no sign-in screen, so no activity result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void logIn() {
        final Callback<TwitterSession> target = callback;
        // Token and secret are built from the id here; the kit gets them through Twitter
        // authorization.
        final TwitterSession session = new TwitterSession(
                new TwitterAuthToken("token-" + standInUserId, "secret-" + standInUserId), standInUserId, standInUserName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.success(new Result<TwitterSession>(session));
                }
            }
        });
    }
}
