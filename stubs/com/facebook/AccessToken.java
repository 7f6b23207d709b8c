// Stand-in for the Facebook SDK's AccessToken (nobody is signed in: there is no current token).
package com.facebook;

import java.util.Set;

public final class AccessToken {

    private final Set<String> permissions;

    AccessToken(Set<String> permissions) {
        this.permissions = permissions;
    }

    /**
     * Always null here, unlike the SDK when someone is signed in.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
