// Stand-in for Twitter Kit's TwitterLoginButton (sign-in service that can't be had: a click
// answers its callback with a failure at once).
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callback != null) callback.failure(new TwitterException("Twitter sign-in is not available"));
        return true;
    }

    /**
     * Empty here; Twitter Kit's button passes the result on to finish the sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
