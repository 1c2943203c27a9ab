// Stand-in for the Facebook SDK: holds the stand-in account that every login signs in as.
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {

    private static String standInUserId = "100000000000001";

    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-in talks to no server. */
    public static void sdkInitialize(Context applicationContext) {
    }

    /** Sets the id of the account that later logins sign in as. */
    public static void setStandInUserId(String userId) {
        standInUserId = userId;
    }

    public static String getStandInUserId() {
        return standInUserId;
    }

    /** The profile of the signed-in user, as the Graph "me" request knows it. */
    static JSONObject profile(String userId) throws JSONException {
        JSONObject profile = new JSONObject();
        profile.put("id", userId);
        profile.put("name", "Stand-in User");
        profile.put("email", "standin." + userId + "@example.com");
        return profile;
    }
}
