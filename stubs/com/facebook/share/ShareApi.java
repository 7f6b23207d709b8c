// Stand-in for the Facebook SDK's ShareApi (share service that can't be had: answers with an error).
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        if (callback != null) callback.onError(new FacebookException("Facebook sharing is not available"));
    }
}
