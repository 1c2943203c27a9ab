// Stand-in for the Facebook SDK: a link to post.
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent() {
    }
}
