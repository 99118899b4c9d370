/*
 * Empty implementation of the native express ad listener, the video listener and the native load
 * callback in one class, so a single subclass can handle loading, rendering and playback events.
 */
package net.fenrelix.luckycalendar.gromore;

import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.nativeAd.TTVideoListener;

import java.util.List;

public class SimpleNativeExpressAdListener implements TTNativeExpressAdListener, TTVideoListener, TTNativeAdLoadCallback {

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public void onVideoError(AdError adError) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoResume() {

    }

    /**
     * The rendered size is ignored here; a subclass that lays out the view needs to override this.
     */
    @Override
    public void onRenderSuccess(float width, float height) {

    }

    @Override
    public void onRenderFail(View view, String msg, int code) {

    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdClick() {

    }

    /**
     * As a TTNativeAdLoadCallback it can be passed to GmNativeCache.loadNativeAd; this default
     * ignores the list, so a subclass must override it to receive the ad.
     */
    @Override
    public void onAdLoaded(List<TTNativeAd> list) {

    }

    @Override
    public void onAdLoadedFial(AdError adError) {

    }
}
