/*
 * Empty implementation of the interstitial load callback and event listener, meant to be
 * subclassed with only the events of interest overridden.
 */
package net.fenrelix.luckycalendar.gromore;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdListener;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;

public class SimpleIntAdListener implements TTInterstitialAdListener, TTInterstitialAdLoadCallback {
    @Override
    public void onInterstitialLoad() {

    }

    /**
     * Failures are ignored by default, so a subclass must override this to react.
     */
    @Override
    public void onInterstitialLoadFail(AdError adError) {

    }

    @Override
    public void onInterstitialShow() {

    }

    @Override
    public void onInterstitialAdClick() {

    }

    @Override
    public void onInterstitialClosed() {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLeftApplication() {

    }
}
