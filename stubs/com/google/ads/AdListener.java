// Stand-in for the ad SDK's com.google.ads.AdListener (an ad service, not rebuilt): the callbacks
// GamePausedPage implements. See README, "Stand-ins".
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
