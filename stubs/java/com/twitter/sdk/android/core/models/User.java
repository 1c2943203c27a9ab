// Stand-in for the Twitter Kit: a Twitter user as the API describes it.
package com.twitter.sdk.android.core.models;

/**
 * Gson reads and writes these fields under their Java names, such as idStr, rather than under the
 * kit's serialized names such as id_str.
 */
public class User {

    public final String idStr;
    public final String name;
    public final String description;
    public final String profileImageUrl;
    public final int followersCount;
    public final String createdAt;

    public User(String idStr, String name, String description, String profileImageUrl, int followersCount,
                String createdAt) {
        this.idStr = idStr;
        this.name = name;
        this.description = description;
        this.profileImageUrl = profileImageUrl;
        this.followersCount = followersCount;
        this.createdAt = createdAt;
    }
}
