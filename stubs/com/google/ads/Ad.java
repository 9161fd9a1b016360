// Stand-in for the ad SDK's com.google.ads.Ad (an ad service, not rebuilt): what the listener
// callbacks receive. See README, "Stand-ins".
package com.google.ads;

public interface Ad {
}
