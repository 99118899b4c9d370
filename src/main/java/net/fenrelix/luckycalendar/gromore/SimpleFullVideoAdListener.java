/*
 * Empty implementation of both the full-screen video load callback and its playback listener, so a
 * caller can subclass it and override only the events it needs.
 */
package net.fenrelix.luckycalendar.gromore;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;

public class SimpleFullVideoAdListener implements TTFullVideoAdListener, TTFullVideoAdLoadCallback {
    @Override
    public void onFullVideoAdLoad() {

    }

    @Override
    public void onFullVideoCached() {

    }

    /**
     * Load failures are silently ignored unless a subclass overrides this.
     */
    @Override
    public void onFullVideoLoadFail(AdError adError) {

    }

    @Override
    public void onFullVideoAdShow() {

    }

    @Override
    public void onFullVideoAdClick() {

    }

    @Override
    public void onFullVideoAdClosed() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onSkippedVideo() {

    }
}
