/*
 * Keeps per-slot native ad state in static maps keyed by slot id: the loader object, the load
 * status, the first ad of a successful load, and one pending callback. loadNativeAd stores the
 * optional callback, marks the slot as loading, drops any earlier ad, and sends a one-ad request
 * sized through GmNativeSize. The SDK callback then either marks the slot loaded and stores the
 * ad, or resets the slot, and hands the outcome to the pending callback once before removing it.
 * mContext must be set through init or setContext before any load, because loaders, dp conversion
 * and analytics all use it. Callers poll getLoadStatus and getTTNativeAdFromCache.
 */
package net.fenrelix.luckycalendar.gromore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.LogUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.tg.net.packercore.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.utils.AnalyticsUtils;

public class GmNativeCache {

    final static String TAG = "TTMediationSDK.Native";

    /**
     * getLoadStatus reports LOAD_STATUS_NONE for any slot that has never been requested.
     */
    static  int LOAD_STATUS_NONE = 0;
    static  int LOAD_STATUS_LOADING = 1;
    static int LOAD_STATUS_LOADED = 2;

    /**
     * Shared activity for creating loaders, converting dp and reporting events; it stays null
     * until init or setContext runs.
     */
    static Activity mContext;

    /**
     * Loader per slot, filled only by getTTUnifiedNativeAdFromCache and removed when a load fails
     * or returns nothing.
     */
    static  Map<String, TTUnifiedNativeAd> mCache = new HashMap<>();
    static Map<String, Integer> mLoadStatus = new HashMap<>();
    /**
     * First ad of the latest successful load; it is cleared when each load starts, so a stale ad
     * is never handed out while a new one is pending.
     */
    static Map<String, TTNativeAd> mResourceCache = new HashMap<>();
    /**
     * Holds one pending callback per slot, so a later call with a callback replaces the earlier
     * one and only the latest caller is told the result.
     */
    static Map<String, TTNativeAdLoadCallback> mListener = new HashMap<>();

    public static Activity getContext() {
        return mContext;
    }

    public static void setContext(Activity context) {
        mContext = context;
    }

    /**
     * Only the first activity passed to init is kept; later init calls are ignored, while
     * setContext still replaces it.
     */
    static boolean hasInited = false;

    public static  void  init(Activity context)
    {
        if (hasInited)
            return;
        mContext = context;
        hasInited = true;


    }

    //加载
    static TTUnifiedNativeAd getTTUnifiedNativeAdFromCache(String slotId) {
        TTUnifiedNativeAd nativeAd = mCache.get(slotId);
        if (nativeAd == null) {
            nativeAd = loadNativeAd(slotId, null, true);
            mCache.put(slotId, nativeAd);
        }
        return nativeAd;
    }



    /**
     * Returns null without starting a request when the user's risk level is 4 or more, when the
     * slot id is empty, or when a load is already in flight and force is false.
     */
    public static TTUnifiedNativeAd loadNativeAd(String slotId, TTNativeAdLoadCallback callback, boolean force) {
        LogUtils.d(TAG, "GmNativeCache.loadNativeAd: " + slotId + ", forceLoad: " + force);
        if (DataHelper.getUser().getRisk_level() >= 4)
            return null;

        if (TextUtils.isEmpty(slotId)){
            return null;
        }
        // The callback is stored before the in-flight check, so a call that is turned away still
        // replaces the pending listener and receives the result of the load already running.
        if (callback != null)
            mListener.put(slotId, callback);
        int state = getLoadStatus(slotId);
        // Example: with the status LOADING and force false the call returns null; with force true
        // a second request starts, both SDK callbacks write to the same maps, and the one that
        // finishes first takes the listener.
        if (!force && state == LOAD_STATUS_LOADING) {
            LogUtils.d(TAG, "GmNativeCache.loadNativeAd isLoading, return ");
            return null;
        }
        // The status is set before the request goes out, so callers polling right away see
        // LOADING.
        mLoadStatus.put(slotId, LOAD_STATUS_LOADING);
        mResourceCache.remove(slotId);
        final TTUnifiedNativeAd mTTAdNative = new TTUnifiedNativeAd(mContext, slotId);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                UIUtils.dip2px(mContext, 40), UIUtils.dip2px(mContext, 13), Gravity.RIGHT | Gravity.TOP
        );

        TTVideoOption ttVideoOption = VideoOptionUtil.getTTVideoOption(true);
        // A positive aGdtNativeExpress2 config value switches to the second video option variant.
        if (DataHelper.getConfigs().aGdtNativeExpress2 > 0)
            ttVideoOption = VideoOptionUtil.getTTVideoOption2(true);

        //创建feed广告请求类型参数AdSlot
        Pair<Integer, Integer> sizePair = GmNativeSize.getNativeSizeDp(slotId);
        // Only one ad is requested, which is why only the first list entry is used below.
        AdSlot adSlot = new AdSlot.Builder()
                .setAdStyleType(1)//模板类型
                .setTTVideoOption(ttVideoOption)
                .setImageAdSize(sizePair.getFirst(), sizePair.getSecond() )//个性化模板广告需要设置此参数
                .setAdCount(1)
                .build();
        //请求广告
        mTTAdNative.loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<TTNativeAd> list) {
                // This is logged before the empty check, so empty results are counted under the
                // same event as real loads.
                logEvent(slotId, "onNativeAdLoaded");
                // An empty result is treated like a failure: the state and caches are reset, and
                // the pending callback is told of the failure and removed.
                if (list == null || list.isEmpty()) {
                    LogUtils.d(TAG, "onAdLoaded empty: ad is null!");
                    mLoadStatus.put(slotId, LOAD_STATUS_NONE);
                    mCache.remove(slotId);
                    mResourceCache.remove(slotId);
                    TTNativeAdLoadCallback listener = mListener.remove(slotId);
                    if (listener != null) {
                        listener.onAdLoadedFial(new AdError(-1, "ad is null"));
                    }
                    return;
                }
                // Only the first ad is kept, even if the list holds more than one.
                TTNativeAd mTTNativeAd = list.get(0);
                mLoadStatus.put(slotId, LOAD_STATUS_LOADED);
                mResourceCache.put(slotId,mTTNativeAd);
                LogUtils.d(TAG, "onAdLoaded: " + slotId,
                        "adNetworkPlatformId: " + mTTNativeAd.getAdNetworkPlatformId(),
                        "adNetworkRitId：" + mTTNativeAd.getAdNetworkRitId(),
                        "preEcpm: " + mTTNativeAd.getPreEcpm()
                );

                TTNativeAdLoadCallback listener = mListener.get(slotId);
                if (listener != null) {
                    listener.onAdLoaded(list);
                    // Removing the listener after delivery stops a later load of the same slot
                    // that has no callback from notifying it again.
                    mListener.remove(slotId);
                }
            }

            @Override
            public void onAdLoadedFial(AdError adError) {
                LogUtils.i(TAG, "onAdLoadedFial:" + slotId + ", " + adError.message);
                logEvent(slotId, "onAdLoadedFial");
                // A failure resets the slot the same way an empty result does, so the next
                // non-forced load is allowed.
                mLoadStatus.put(slotId, LOAD_STATUS_NONE);
                mCache.remove(slotId);
                mResourceCache.remove(slotId);
                TTNativeAdLoadCallback listener = mListener.get(slotId);
                if (listener != null) {
                    listener.onAdLoadedFial(adError);
                    mListener.remove(slotId);
                }
            }
        });
        // The loader is returned at once; the ad arrives later through the callback, so callers
        // must check the status or wait for the listener.
        return mTTAdNative;
    }

    /**
     * Returns null while a load is in flight, after a failure, or for a slot that was never
     * requested.
     */
    public static TTNativeAd getTTNativeAdFromCache(String slotId) {
        return mResourceCache.get(slotId);
    }

    public static int getLoadStatus(String slotId) {
        if (mLoadStatus.containsKey(slotId))
            return mLoadStatus.get(slotId);
        else
            return LOAD_STATUS_NONE;
    }

    /**
     * Sends one "lc_native" event whose single parameter uses the slot id as key and the event
     * name as value.
     */
    static void logEvent(String slotId, String event) {
        Map<String, String> params = new HashMap<>();
        params.put(slotId, event);
        AnalyticsUtils.onEvent(mContext, "lc_native", params);
    }


}
