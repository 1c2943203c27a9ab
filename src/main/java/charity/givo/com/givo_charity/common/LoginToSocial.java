/*
 * Has no layout of its own. onCreate initialises the Facebook SDK, registers a login callback and
 * starts a read-permission login straight away. The SDK's login screen reports back through
 * onActivityResult, which has to pass the result to callbackManager before any callback can run.
 * On success, a Graph "me" request is sent, and its reply decides the result. Only when that reply
 * carries a JSON object is RESULT_OK set with the account id. After that, or after a cancel or an
 * error, the activity finishes.
 */
package charity.givo.com.givo_charity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Signs in to Facebook and answers RESULT_OK with the account's id as extra "social_id".
 * Cancel or error closes it with RESULT_CANCELED.
 */
public class LoginToSocial extends Activity {
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created or LoginManager is used,
        // because both depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // LoginManager is a shared instance, and the callback registered here is bound to this
        // activity's callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Utils.write("====object" + object);
                                // When the Graph request fails, object is null and no result is
                                // set, so the caller gets RESULT_CANCELED even though the login
                                // itself succeeded.
                                if (object != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("social_id", object.optString("id"));
                                    setResult(RESULT_OK, intent);
                                }
                                finish();
                            }
                        });
                        Bundle parameters = new Bundle();
                        // Name and email are requested, but only the id is returned to the caller.
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The error message is shown before closing, and no result is set.
                        Utils.showToast(LoginToSocial.this, exception.getMessage());
                        finish();
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, none of the login callbacks run and the activity never
        // finishes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
