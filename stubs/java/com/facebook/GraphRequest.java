// Stand-in for the Facebook SDK: the Graph "me" request, answered from the stand-in account of the token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread with the asked "fields" (id and name when none are asked). */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    // The answer is built from FacebookSdk.profile for the token's user, not
                    // fetched from the Graph API over the network, and asked fields the profile
                    // lacks are left out.
                    JSONObject profile = FacebookSdk.profile(accessToken.getUserId());
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        if (profile.has(field.trim())) {
                            object.put(field.trim(), profile.get(field.trim()));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}
