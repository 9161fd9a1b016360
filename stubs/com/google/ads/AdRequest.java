// Stand-in for the ad SDK's com.google.ads.AdRequest (an ad service, not rebuilt): a request with
// keywords. See README, "Stand-ins".
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    public enum ErrorCode { NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST }

    private final Set<String> keywords = new LinkedHashSet<String>();

    public AdRequest addKeyword(String keyword) {
        keywords.add(keyword);
        return this;
    }

    public Set<String> getKeywords() {
        return keywords;
    }
}
