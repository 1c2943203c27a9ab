// Stand-in for the Facebook SDK: login completes at once, on the main thread, for the stand-in account (FacebookSdk.setStandInUserId).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** No session is kept between logins, so there is nothing to end. */
    public void logOut() {
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    /**
     * Ignores activity and permissions and posts success at once; the SDK shows a login screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(new LoginResult(new AccessToken(FacebookSdk.getStandInUserId())));
                }
            }
        });
    }
}
