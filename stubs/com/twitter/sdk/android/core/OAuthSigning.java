// Stand-in for Twitter Kit's OAuthSigning (plain: names the verify-credentials endpoint and the
// consumer key and token, without a signature; no server checks it here).
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

public class OAuthSigning {

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Service-Provider", "https://api.twitter.com/1.1/account/verify_credentials.json");
        headers.put("X-Verify-Credentials-Authorization", "OAuth oauth_consumer_key=\"" + authConfig.consumerKey
                + "\", oauth_token=\"" + (authToken == null ? "" : authToken.token) + "\"");
        return headers;
    }
}
