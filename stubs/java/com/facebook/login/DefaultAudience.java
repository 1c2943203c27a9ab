// Stand-in for the Facebook SDK: who may see what the app posts.
package com.facebook.login;

public enum DefaultAudience {
    /**
     * The SDK also has NONE, ONLY_ME and FRIENDS.
     */
    EVERYONE
}
