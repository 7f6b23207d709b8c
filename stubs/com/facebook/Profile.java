// Stand-in for the Facebook SDK's Profile (nobody is signed in: there is no current profile).
package com.facebook;

import android.net.Uri;

public final class Profile {

    private final String id;
    private final String name;

    Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Always null here; the SDK returns the signed-in user's profile.
     */
    public static Profile getCurrentProfile() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
