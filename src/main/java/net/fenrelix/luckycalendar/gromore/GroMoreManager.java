/*
 * Loads and shows three kinds of full-screen ads (rewarded video, full-screen video and
 * interstitial) through the mediation SDK, keeping each unit's state in static maps keyed by unit
 * id. For each kind, a load method checks the user's risk level, builds an AdSlot, starts the
 * load, marks the unit LOADING and caches the instance. Load callbacks move the unit to LOADED or
 * back to NONE and run any show request queued meanwhile. getCached* hands out the cached instance
 * or starts a load, and show* displays an ad only when its unit reads LOADED and the SDK reports
 * it ready. Show listeners evict the consumed instance, report events to analytics and TGClient,
 * and start the next load on close or after a configured delay; rewarded shows may be diverted to
 * QtManager when its eCPM is higher.
 */
package net.fenrelix.luckycalendar.gromore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdListener;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.topon.ToponManager;
import net.fenrelix.luckycalendar.utils.AnalyticsUtils;
import net.fenrelix.luckycalendar.utils.AppContext;
import net.fenrelix.luckycalendar.utils.Prometheus;

public class GroMoreManager {
    /**
     * Each default unit id is resolved once, when the class is first initialised: a value saved in
     * preferences under the same key wins, then the string resource, then the literal. A
     * preference written later does not change these constants until the process restarts, and
     * AppContext must already return a usable context the first time any member of this class is
     * touched.
     */
    public static final String GM_SPLASH_DEFAULT = getStringFromConfig("GM_SPLASH_DEFAULT", R.string.GM_SPLASH_DEFAULT, "887505933");
    public static final String GM_RV_DEFAULT = getStringFromConfig("GM_RV_DEFAULT", R.string.GM_RV_DEFAULT, "946314558");
    public static final String GM_FULL_DEFAULT = getStringFromConfig("GM_FULL_DEFAULT", R.string.GM_FULL_DEFAULT, "946328986");
    public static final String GM_INT_DEFAULT = getStringFromConfig("GM_INT_DEFAULT", R.string.GM_INT_DEFAULT, "946328991");
    public static final String GM_NATIVE_BIG_DEFAULT = getStringFromConfig("GM_NATIVE_BIG_DEFAULT", R.string.GM_NATIVE_BIG_DEFAULT, "946329022");
    public static final String GM_NATIVE_SMALL_DEFAULT = getStringFromConfig("GM_NATIVE_SMALL_DEFAULT", R.string.GM_NATIVE_SMALL_DEFAULT, "946329028");

    final static String TAG = "TTMediationSDK.GroMore";

    /**
     * Per-unit load lifecycle kept in the status maps below: starting a load sets LOADING, a load
     * callback sets LOADED, and a load failure, a display or a video error sets NONE again. The
     * show methods only display an ad whose unit reads LOADED.
     */
    public static int LOAD_STATUS_NONE = 0;
    public static int LOAD_STATUS_LOADING = 1;
    public static int LOAD_STATUS_LOADED = 2;

    /**
     * Rewarded state, each map keyed by unit id: load status, the instance last requested, and at
     * most one pending show request for the next successful load to run. The full-video and
     * interstitial groups below follow the same pattern and are plain HashMaps shared by all
     * callers and SDK callbacks.
     */
    static Map<String, Integer> rewardVideoLoadStatus = new HashMap<>();
    static Map<String, TTRewardAd> rewardVideoAdCache = new HashMap<>();
    static Map<String, Runnable> rewardVideoAdLoadedRunnable = new HashMap<>();

    static Map<String, Integer> fullVideoLoadStatus = new HashMap<>();
    static Map<String, TTFullVideoAd> fullVideoCache = new HashMap<>();
    static Map<String, Runnable> fullVideoAdLoadedRunnable = new HashMap<>();

    static Map<String, Integer> intLoadStatus = new HashMap<>();
    static Map<String, TTInterstitialAd> intCache = new HashMap<>();
    static Map<String, Runnable> intLoadedRunnable = new HashMap<>();

    static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * Preloads one unit of each kind. If the SDK has not loaded its config yet, the three loads
     * are not started now but inside a registered config callback; the QtManager setup at the end
     * runs in both branches whenever aQtEnable is positive.
     */
    public static void loadAdWithCallback(Activity context, String rvUnitId, String fullUnitId, String intUnitId) {
        if (TTMediationAdSdk.configLoadSuccess()) {
            loadRewardAd(context, rvUnitId);
            loadFullVideoAd(context, fullUnitId);
            loadInteractionAd(context, intUnitId);
        } else {
            Log.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            TTMediationAdSdk.registerConfigCallback(new TTSettingConfigCallback() {
                @Override
                public void configLoad() {
                    Log.e(TAG, "load ad 在config 回调中加载广告");
                    loadRewardAd(context, rvUnitId);
                    loadFullVideoAd(context, fullUnitId);
                    loadInteractionAd(context, intUnitId);
                }
            });
        }
        if (DataHelper.getConfigs().aQtEnable > 0) {
            QtManager.init(context);
        }
    }


    /**
     * Starts a rewarded load for one unit and returns the new instance, or returns null without
     * touching any map when the user's risk level is 3 or more. Example: at risk level 3 rewarded
     * loads stop here, while full-video and interstitial loads, which stop only at 4, still go
     * ahead. A null return is what makes getCachedTTRewardAd try the default unit.
     */
    private static TTRewardAd loadRewardAd(Context context, String adUnitId) {
        if (DataHelper.getUser().getRisk_level() >= 3) {//风控 不加载
            return null;
        }
        final TTRewardAd mttRewardAd = new TTRewardAd(context, adUnitId);

        TTVideoOption ttVideoOption = VideoOptionUtil.getTTVideoOption(false);
        if (DataHelper.getConfigs().aGdtRvExpress2 > 0) {
            ttVideoOption = VideoOptionUtil.getTTVideoOption2(false);
        }
        // The same server app id is passed as custom data under each of the three network keys.
        Map<String, String> customDataTest = new HashMap<>();
        String appId = TgApplication.instance.getServerConfig().getAppId();
        customDataTest.put("pangle", appId);
        customDataTest.put("gdt", appId);
        customDataTest.put("ks", appId);

        // The slot carries the reward name, an amount of 300, the current uid and the custom data
        // built above, together with the video option chosen by the aGdtRvExpress2 flag.
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(ttVideoOption)
                .setRewardName("红包币")
                .setRewardAmount(300)
                .setUserID(DataHelper.getUid())
                .setAdStyleType(1)
                .setCustomData(customDataTest)
                .setOrientation(1)
                .build();

        mttRewardAd.loadRewardAd(adSlot, new TTRewardedAdLoadCallback() {

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                LogUtils.e(TAG, "load RewardVideo ad error : " + adError.code + ", " + adError.message);
                // A failed load resets the unit to NONE and drops the instance, so the next
                // getCachedTTRewardAd call finds no cache entry and starts a fresh load instead of
                // returning an ad that never became ready.
                rewardVideoLoadStatus.put(adUnitId, LOAD_STATUS_NONE);
                rewardVideoAdCache.remove(adUnitId);
                if (mttRewardAd != null) {
                    LogUtils.d(TAG, "reward ad loadinfos: " + mttRewardAd.getPreEcpm() + ", " + mttRewardAd.getAdLoadInfoList());
                }
            }

            @Override
            public void onRewardVideoAdLoad() {
                LogUtils.e(TAG, "load RewardVideo ad success !"+mttRewardAd.isReady());

                // Status must read LOADED before the queued request runs, because that request
                // re-enters showRv, which shows only a LOADED unit and would otherwise queue
                // itself again.
                rewardVideoLoadStatus.put(adUnitId, LOAD_STATUS_LOADED);
                if (mttRewardAd != null) {
                    LogUtils.d(TAG, "reward ad loadinfos: " + mttRewardAd.getAdLoadInfoList());
                }
                // Removes the show request that showRv queued while the ad was still loading, then
                // runs it, so it fires only once and a retry it queues again stays. Only this
                // callback runs it; onRewardVideoCached just marks the unit LOADED.
                Runnable runnable = rewardVideoAdLoadedRunnable.remove(adUnitId);
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onRewardVideoCached() {
                LogUtils.d(TAG, "onRewardVideoCached....缓存成功"+mttRewardAd.isReady());

                rewardVideoLoadStatus.put(adUnitId, LOAD_STATUS_LOADED);
            }

        });
        // Status and cache are written right after the load call, and the request is reported to
        // TGClient with an empty scene; the show and reload paths later find this instance through
        // rewardVideoAdCache.
        rewardVideoLoadStatus.put(adUnitId, LOAD_STATUS_LOADING);
        rewardVideoAdCache.put(adUnitId, mttRewardAd);

        TGClient.trackAd(adUnitId, "rv", "", "ad_request", "", null, null);
        return mttRewardAd;
    }

    /**
     * Returns the cached rewarded ad for the unit or starts a load when none is cached, so the
     * result may still be loading and callers must check status and isReady. When a load is
     * refused by the risk check, it retries with GM_RV_DEFAULT, which the same check also refuses,
     * so the caller gets null.
     */
    private static TTRewardAd getCachedTTRewardAd(Context context, String unitId) {
        TTRewardAd ad = rewardVideoAdCache.get(unitId);
        if (ad == null) {
            ad = loadRewardAd(context, unitId);
        }
        if (ad == null && unitId != GM_RV_DEFAULT) {
            ad = getCachedTTRewardAd(context, GroMoreManager.GM_RV_DEFAULT);
        }
        return ad;
    }


    /**
     * Shows a rewarded ad for unitId, reporting under scene. A null ad (risk block) is logged and
     * the call returns; a LOADED, ready ad is shown, or replaced by a QtManager ad; otherwise a
     * loading toast appears and this same call is queued for the unit's next successful load.
     */
    public static void showRv(Activity context, String unitId, SimpleRewardedAdListener adListener, String scene) {
        TTRewardAd mttRewardAd = getCachedTTRewardAd(context, unitId);
        if (mttRewardAd == null) {
            LogUtils.d(TAG, "showRv: unitId 配置错误");
            return;
        }
        // The shared click and showing flags in ToponManager are reset before each show so they
        // describe only this ad; both the listener below and the QtManager listener set them.
        ToponManager.currentRvClicked = false;
        TTRewardedAdListener mttRewardAdListener = new TTRewardedAdListener() {
            /**
             * 激励视频广告打开
             */
            @Override
            public void onRewardedAdShow() {
                LogUtils.d(TAG, "onRewardedAdShow");
                ToponManager.currentRvShowing = true;
                logRvEvent(unitId, "onRewardedAdShow");
                // Once displayed, this instance is not handed out again: the unit is set to NONE
                // and evicted, and that NONE state is what the delayed reload and
                // onRewardedAdClosed test before starting the next load.
                rewardVideoLoadStatus.put(unitId, LOAD_STATUS_NONE);
                rewardVideoAdCache.remove(unitId);
                if (adListener != null) {
                    adListener.onRewardedAdShow();
                }
                TGClient.trackAd(unitId, "rv", scene, "ad_expose", mttRewardAd.getAdNetworkPlatformId() + "", GroMoreManager.getAdsParams(mttRewardAd), null);
                // With aRvLoadOnPlayStart positive, the next ad is requested during playback after
                // aRvLoadOnPlayStartDelayMs. Example: with a 3000 ms delay the reload sets LOADING
                // at 3 s; when the user closes at 30 s, onRewardedAdClosed sees LOADING and skips
                // its own reload, so one request is made per show.
                if (DataHelper.getConfigs().aRvLoadOnPlayStart > 0) {
                    Prometheus.sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Status is read again when the delayed task runs, since a load
                            // started in the meantime moves it off NONE; the cache entry is
                            // removed first so getCachedTTRewardAd starts a new load instead of
                            // returning the consumed instance.
                            Integer status = rewardVideoLoadStatus.get(unitId);
                            if (status == null || status == LOAD_STATUS_NONE) {
                                rewardVideoAdCache.remove(unitId);
                                getCachedTTRewardAd(context, unitId);
                                rewardVideoLoadStatus.put(unitId, LOAD_STATUS_LOADING);
                                TGClient.trackAd(unitId, "rv", scene, "ad_request", "", null, null);
                            }
                        }
                    }, DataHelper.getConfigs().aRvLoadOnPlayStartDelayMs);
                }
            }

            @Override
            public void onRewardClick() {
                LogUtils.d(TAG, "onRewardClick");
                logRvEvent(unitId, "onRewardClick");
                ToponManager.currentRvClicked = true;
                if (adListener != null) {
                    adListener.onRewardClick();
                }
                TGClient.trackAd(unitId, "rv", scene, "ad_click", mttRewardAd.getAdNetworkPlatformId() + "", GroMoreManager.getAdsParams(mttRewardAd), null);
            }

            /**
             * 激励视频广告关闭
             */
            @Override
            public void onRewardedAdClosed() {
                LogUtils.d(TAG, "onRewardedAdClosed");
                ToponManager.currentRvShowing = false;
                logRvEvent(unitId, "onRewardedAdClosed");
                if (adListener != null) {
                    adListener.onRewardedAdClosed();
                }
                TGClient.trackAd(unitId, "rv", scene, "ad_close", mttRewardAd.getAdNetworkPlatformId() + "", GroMoreManager.getAdsParams(mttRewardAd), null);
                // Reloads on close only when nothing is loading or loaded for the unit, as happens
                // when the playback-start reload is switched off or has not fired yet.
                Integer status = rewardVideoLoadStatus.get(unitId);
                if (status == null || status == LOAD_STATUS_NONE) {
                    rewardVideoAdCache.remove(unitId);
                    getCachedTTRewardAd(context, unitId);
                    rewardVideoLoadStatus.put(unitId, LOAD_STATUS_LOADING);
                    TGClient.trackAd(unitId, "rv", scene, "ad_request", "", null, null);

                }
            }

            /**
             * 视频播放完毕回调
             */
            @Override
            public void onVideoComplete() {
                LogUtils.d(TAG, "onVideoComplete");
                logRvEvent(unitId, "onVideoComplete");
                if (adListener != null) {
                    adListener.onVideoComplete();
                }
            }


            /**
             * 激励视频播放失败
             */
            @Override
            public void onVideoError() {
                LogUtils.d(TAG, "onVideoError");
                ToponManager.currentRvShowing = false;
                // A playback error clears the unit like a display does, but starts no reload; the
                // next showRv or preload call loads again through getCachedTTRewardAd.
                rewardVideoLoadStatus.put(unitId, LOAD_STATUS_NONE);
                rewardVideoAdCache.remove(unitId);
                logRvEvent(unitId, "onVideoError");
                if (adListener != null) {
                    adListener.onVideoError();
                }
                TGClient.trackAd(unitId, "rv", scene, "ad_get_error", "", "", null);
            }

            /**
             * 跳过激励视频回调
             */
            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                LogUtils.d(TAG, "onRewardVerify");
                // The reward is reported to the server through uploadAdDone, whose
                // onRewardUploaded callback fires only after a successful upload, while
                // adListener.onRewardVerify below is called at once whatever the upload's outcome.
                uploadAdDone(rewardItem, scene, mttRewardAd != null ? mttRewardAd.getAdNetworkPlatformId() + "" : "", getAdsParams(mttRewardAd), adListener);
                if (adListener != null) {
                    adListener.onRewardVerify(rewardItem);
                }
                logRvEvent(unitId, "onReward");
            }
        };

        // Both conditions are needed: the status map must say LOADED and the SDK must report the
        // instance ready.
        if (rewardVideoLoadStatus.get(unitId) == LOAD_STATUS_LOADED && mttRewardAd.isReady()) {
            // The whole comparison sits in a try block: if the mediation preEcpm cannot be parsed
            // as a float, or a QtManager call throws, the stack trace is printed and control falls
            // through to showing the mediation ad.
            if (DataHelper.getConfigs().aQtEnable > 0) {
                //聚合视频准备好后，与qtt广告的ecpm比较，qtt更高时展示qtt广告
                try {
                    // Example: preEcpm "12.5" against a QtManager eCPM of 20.0 gives 12.5 < 20.0,
                    // so the QtManager ad is shown and the mediation ad stays LOADED in the cache
                    // for a later call; with 25.0 against 20.0 the mediation ad is shown.
                    float preEcpm = Float.parseFloat(mttRewardAd.getPreEcpm());
                    LogUtils.d(TAG, "show qtt rv: " + (preEcpm < QtManager.getEcpm()));
                    // When QtManager cannot show a rewarded ad, it is asked to start loading one
                    // and this call goes on to show the mediation ad, so that load can only win a
                    // later showRv.
                    if (QtManager.canShowRv()) {
                        if (preEcpm < QtManager.getEcpm()) {
                            // This listener mirrors the mediation one but reports under
                            // QtManager's slot id and leaves the rewarded status and cache maps
                            // untouched, since the mediation instance was not consumed.
                            QtManager.showRv(context, new SimpleRewardedAdListener() {
                                @Override
                                public void onRewardedAdShow() {
                                    LogUtils.d(TAG, "qtt onRewardedAdShow");
                                    ToponManager.currentRvShowing = true;
                                    logRvEvent(QtManager.getSlotId(), "onRewardedAdShow");
                                    if (adListener != null) {
                                        adListener.onRewardedAdShow();
                                    }
                                    TGClient.trackAd(QtManager.getSlotId(), "rv", scene, "ad_expose", "1001", QtManager.getSlotId(), null);
                                }

                                @Override
                                public void onRewardClick() {
                                    LogUtils.d(TAG, "qtt onRewardClick");
                                    logRvEvent(QtManager.getSlotId(), "onRewardClick");
                                    ToponManager.currentRvClicked = true;
                                    if (adListener != null) {
                                        adListener.onRewardClick();
                                    }
                                    TGClient.trackAd(QtManager.getSlotId(), "rv", scene, "ad_click", "1001", QtManager.getSlotId(), null);

                                }

                                @Override
                                public void onRewardedAdClosed() {
                                    LogUtils.d(TAG, "qtt onRewardedAdClosed");
                                    ToponManager.currentRvShowing = false;
                                    logRvEvent(QtManager.getSlotId(), "onRewardedAdClosed");
                                    if (adListener != null) {
                                        adListener.onRewardedAdClosed();
                                    }
                                    TGClient.trackAd(QtManager.getSlotId(), "rv", scene, "ad_close", "1001", QtManager.getSlotId(), null);
                                }

                                @Override
                                public void onVideoComplete() {
                                    LogUtils.d(TAG, "qtt onVideoComplete");
                                    logRvEvent(QtManager.getSlotId(), "onVideoComplete");
                                    if (adListener != null) {
                                        adListener.onVideoComplete();
                                    }
                                }

                                @Override
                                public void onVideoError() {
                                    LogUtils.d(TAG, "qtt onVideoError");
                                    ToponManager.currentRvShowing = false;
                                    logRvEvent(QtManager.getSlotId(), "onVideoError");
                                    if (adListener != null) {
                                        adListener.onVideoError();
                                    }
                                    TGClient.trackAd(QtManager.getSlotId(), "rv", scene, "ad_get_error", "", "", null);
                                }

                                @Override
                                public void onRewardVerify(RewardItem rewardItem) {
                                    LogUtils.d(TAG, "qtt onRewardVerify");

                                    uploadAdDone(rewardItem, scene, "1001", "", adListener);
                                    if (adListener != null) {
                                        adListener.onRewardVerify(rewardItem);
                                    }
                                    logRvEvent(QtManager.getSlotId(), "onReward");
                                }

                                @Override
                                public void onSkippedVideo() {
                                    if (adListener != null) {
                                        adListener.onSkippedVideo();
                                    }
                                }
                            });
                            // Same delayed hint as the mediation path: 500 ms after the show call,
                            // a centred toast tells the user that tapping the video content earns
                            // an extra reward.
                            Prometheus.sHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.make()
                                            .setGravity(Gravity.CENTER, 0, 0)
                                            .show("点击视频内容可获得额外奖励");
                                }
                            }, 500L);

                            // Returning here keeps the mediation ad from being shown as well.
                            return;
                        }
                    } else {
                        QtManager.startLoadRv(context);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            //设置RewardAd的与Activity相关的监听
            mttRewardAd.showRewardAd(context, mttRewardAdListener);

            LogUtils.e(TAG, "adNetworkPlatformId: " + mttRewardAd.getAdNetworkPlatformId()
                    + "   adNetworkRitId：" + mttRewardAd.getAdNetworkRitId() + "   preEcpm: " + mttRewardAd.getPreEcpm());

            Prometheus.sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.make()
                            .setGravity(Gravity.CENTER, 0, 0)
                            .show("点击视频内容可获得额外奖励");
                }
            }, 500L);
        } else {
            ToastUtils.make()
                    .setGravity(Gravity.CENTER, 0, 0)
                    .show("视频正在加载中...");
            // Each unit holds one pending show: a second showRv before the load finishes replaces
            // the first request, together with its listener and scene. The queued call re-enters
            // showRv, so if the ad is still not ready it shows the toast and queues itself again.
            rewardVideoAdLoadedRunnable.put(unitId, new Runnable() {
                @Override
                public void run() {
                    showRv(context, unitId, adListener, scene);
                }
            });
        }
    }


    /**
     * Same shape as loadRewardAd but for full-screen video: the risk gate is level 4, the slot has
     * no reward fields, a fixed media-extra string is set, and the video option follows the
     * aGdtFullExpress2 flag.
     */
    private static TTFullVideoAd loadFullVideoAd(Activity activity, String adUnitId
    ) {
        if (DataHelper.getUser().getRisk_level() >= 4) {//风控 不加载
            return null;
        }
        final TTFullVideoAd mTTFullVideoAd = new TTFullVideoAd(activity, adUnitId);

        TTVideoOption ttVideoOption = VideoOptionUtil.getTTVideoOption(false);
        if (DataHelper.getConfigs().aGdtFullExpress2 > 0) {
            ttVideoOption = VideoOptionUtil.getTTVideoOption2(false);
        }
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(ttVideoOption)
                .setUserID(DataHelper.getUid())
                .setMediaExtra("media_extra")
                .setOrientation(1)
                .build();

        //请求全屏视频广告
        mTTFullVideoAd.loadFullAd(adSlot, new TTFullVideoAdLoadCallback() {

            @Override
            public void onFullVideoLoadFail(AdError adError) {
                LogUtils.e(TAG, "onFullVideoLoadFail....全屏加载失败！");
                // A failure resets and evicts the unit so the next lookup starts a fresh load, as
                // on the rewarded path.
                fullVideoLoadStatus.put(adUnitId, LOAD_STATUS_NONE);
                fullVideoCache.remove(adUnitId);
                if (mTTFullVideoAd != null) {
                    Log.e(TAG, "ad load infos: " + mTTFullVideoAd.getAdLoadInfoList());
                }
            }

            @Override
            public void onFullVideoAdLoad() {
                LogUtils.d(TAG, "onFullVideoAdLoad....加载成功！");
                fullVideoLoadStatus.put(adUnitId, LOAD_STATUS_LOADED);
                if (mTTFullVideoAd != null) {
                    Log.d(TAG, "ad load infos: " + mTTFullVideoAd.getPreEcpm() + ", " + mTTFullVideoAd.getAdLoadInfoList());
                }
                // The queued show runs before it is removed. It is only queued by showFull with
                // fetchWhenNoReady true and re-enters showFull with false, so it never queues a
                // replacement that this remove would then drop.
                Runnable runnable = fullVideoAdLoadedRunnable.get(adUnitId);
                if (runnable != null) {
                    runnable.run();
                    fullVideoAdLoadedRunnable.remove(adUnitId);
                }
            }

            @Override
            public void onFullVideoCached() {
                LogUtils.d(TAG, "onFullVideoCached....缓存成功");
                fullVideoLoadStatus.put(adUnitId, LOAD_STATUS_LOADED);
            }
        });
        fullVideoLoadStatus.put(adUnitId, LOAD_STATUS_LOADING);
        fullVideoCache.put(adUnitId, mTTFullVideoAd);

        TGClient.trackAd(adUnitId, "full", "", "ad_request", "", null, null);
        return mTTFullVideoAd;
    }


    /**
     * Full-video counterpart of getCachedTTRewardAd: the cached ad, else a new load, else a retry
     * with GM_FULL_DEFAULT.
     */
    public static TTFullVideoAd getCachedTTFullVideoAd(Activity context, String unitId) {
        TTFullVideoAd ad = fullVideoCache.get(unitId);
        if (ad == null) {
            ad = loadFullVideoAd(context, unitId);
        }
        if (ad == null && unitId != GM_FULL_DEFAULT) {
            ad = getCachedTTFullVideoAd(context, GroMoreManager.GM_FULL_DEFAULT);
        }
        return ad;
    }

    /**
     * Shows a full-screen video when its unit is LOADED and ready. Otherwise nothing happens
     * unless fetchWhenNoReady is true, in which case one show is queued for the next successful
     * load; the queued call passes false, so a second miss is dropped rather than queued again.
     * Unlike showRv, there is no toast and no QtManager comparison.
     */
    public static void showFull(Activity context, String unitId, boolean fetchWhenNoReady, TTFullVideoAdListener adListener, String scene) {
        TTFullVideoAd fullVideoAd = getCachedTTFullVideoAd(context, unitId);
        if (fullVideoAd == null) {
            LogUtils.d(TAG, "showFull: unitId 配置错误");
            return;
        }

        ToponManager.currentFullClicked = false;
        TTFullVideoAdListener fullscreenVideoListener = new TTFullVideoAdListener() {
            @Override
            public void onFullVideoAdShow() {
                LogUtils.d(TAG, "onFullVideoAdShow");
                // Full-video events go through logIntEvent, so they are recorded under the lc_int
                // analytics event together with the interstitial events.
                logIntEvent(unitId, "onFullVideoAdShow");
                // As on the rewarded path, the displayed instance is evicted and the unit set to
                // NONE, which lets the reloads below start.
                fullVideoLoadStatus.put(unitId, LOAD_STATUS_NONE);
                fullVideoCache.remove(unitId);
                if (adListener != null) {
                    adListener.onFullVideoAdShow();
                }

                TGClient.trackAd(unitId, "full", scene, "ad_expose", fullVideoAd.getAdNetworkPlatformId() + "", GroMoreManager.getAdsParams(fullVideoAd), null);
                // aFullLoadOnPlayStart and aFullLoadOnPlayStartDelayMs drive the in-play reload
                // just as the rewarded flags do, and the close handler then skips its reload while
                // the status reads LOADING.
                if (DataHelper.getConfigs().aFullLoadOnPlayStart > 0) {
                    Prometheus.sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Integer status = fullVideoLoadStatus.get(unitId);
                            if (status == null || status == LOAD_STATUS_NONE) {
                                fullVideoCache.remove(unitId);
                                getCachedTTFullVideoAd(context, unitId);
                                fullVideoLoadStatus.put(unitId, LOAD_STATUS_LOADING);
                                TGClient.trackAd(unitId, "full", scene, "ad_request", "", null, null);
                            }
                        }
                    }, DataHelper.getConfigs().aFullLoadOnPlayStartDelayMs);
                }
            }

            @Override
            public void onFullVideoAdClick() {
                LogUtils.d(TAG, "onFullVideoAdClick");
                logIntEvent(unitId, "onFullVideoAdClick");
                ToponManager.currentFullClicked = true;
                if (adListener != null) {
                    adListener.onFullVideoAdClick();
                }
                TGClient.trackAd(unitId, "full", scene, "ad_click", fullVideoAd.getAdNetworkPlatformId() + "", GroMoreManager.getAdsParams(fullVideoAd), null);
            }

            @Override
            public void onFullVideoAdClosed() {
                LogUtils.d(TAG, "onFullVideoAdClosed");
                logIntEvent(unitId, "onFullVideoAdClosed");
                if (adListener != null) {
                    adListener.onFullVideoAdClosed();
                }
                TGClient.trackAd(unitId, "full", scene, "ad_close", fullVideoAd.getAdNetworkPlatformId() + "", GroMoreManager.getAdsParams(fullVideoAd), null);
                Integer status = fullVideoLoadStatus.get(unitId);
                if (status == null || status == LOAD_STATUS_NONE) {
                    fullVideoCache.remove(unitId);
                    getCachedTTFullVideoAd(context, unitId);
                    fullVideoLoadStatus.put(unitId, LOAD_STATUS_LOADING);
                    TGClient.trackAd(unitId, "full", scene, "ad_request", "", null, null);
                }
            }

            @Override
            public void onVideoComplete() {
                LogUtils.d(TAG, "onVideoComplete");
                logIntEvent(unitId, "onVideoComplete");
                if (adListener != null) {
                    adListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {
                LogUtils.d(TAG, "onVideoError");
                // A video error evicts the unit without starting a reload.
                fullVideoLoadStatus.put(unitId, LOAD_STATUS_NONE);
                fullVideoCache.remove(unitId);
                logIntEvent(unitId, "onVideoError");
                if (adListener != null) {
                    adListener.onVideoError();
                }
                TGClient.trackAd(unitId, "full", scene, "ad_get_error", "", "", null);
            }

            @Override
            public void onSkippedVideo() {
                LogUtils.d(TAG, "onSkippedVideo");
                logIntEvent(unitId, "onSkippedVideo");
                if (adListener != null) {
                    adListener.onSkippedVideo();
                }
            }
        };

        if (fullVideoLoadStatus.get(unitId) == LOAD_STATUS_LOADED && fullVideoAd.isReady()) {
            //设置全屏视频广告展示监听
            fullVideoAd.showFullAd(context, fullscreenVideoListener);

            LogUtils.e(TAG, "Full Video, adNetworkPlatformId: " + fullVideoAd.getAdNetworkPlatformId()
                    + "   adNetworkRitId：" + fullVideoAd.getAdNetworkRitId() + "   preEcpm: " + fullVideoAd.getPreEcpm());
        } else {
            if (fetchWhenNoReady) {
                fullVideoAdLoadedRunnable.put(unitId, new Runnable() {
                    @Override
                    public void run() {
                        showFull(context, unitId, false, adListener, scene);
                    }
                });
            }
        }
    }

    /**
     * Interstitial load: the same level-4 risk gate as full video, the video option helper called
     * with true, a 600 by 600 image size, and no user id on the slot. Unlike the other two kinds,
     * its load callback has no cached event, so only onInterstitialLoad sets LOADED.
     */
    private static TTInterstitialAd loadInteractionAd(Activity activity, String adUnitId) {
        if (DataHelper.getUser().getRisk_level() >= 4) {//风控 不加载
            return null;
        }
        final TTInterstitialAd mInterstitialAd = new TTInterstitialAd(activity, adUnitId);

        TTVideoOption ttVideoOption = VideoOptionUtil.getTTVideoOption(true);
        if (DataHelper.getConfigs().aGdtIntExpress2 > 0) {
            ttVideoOption = VideoOptionUtil.getTTVideoOption2(true);
        }
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setAdStyleType(1)
                .setTTVideoOption(ttVideoOption)

                .setImageAdSize(600, 600)
                .build();
        //请求插屏广告
        mInterstitialAd.loadAd(adSlot, new TTInterstitialAdLoadCallback() {

            /**
             * 广告加载失败的回调
             */
            @Override
            public void onInterstitialLoadFail(AdError adError) {
                LogUtils.e(TAG, "onInterstitialLoadFail....插屏加载失败！");
                intLoadStatus.put(adUnitId, LOAD_STATUS_NONE);
                intCache.remove(adUnitId);
                if (mInterstitialAd != null) {
                    Log.e(TAG, "ad load infos: " + mInterstitialAd.getAdLoadInfoList());
                }
            }

            /**
             * 插屏广告加载成功回调
             */
            @Override
            public void onInterstitialLoad() {
                LogUtils.d(TAG, "onInterstitialLoad....加载成功！");
                intLoadStatus.put(adUnitId, LOAD_STATUS_LOADED);
                if (mInterstitialAd != null) {
                    Log.d(TAG, "ad load infos: " + mInterstitialAd.getPreEcpm() + ", " + mInterstitialAd.getAdLoadInfoList());
                }
                // Running before removing is harmless here for the same reason as in the
                // full-video callback: the queued showInt passes false and never queues again.
                Runnable runnable = intLoadedRunnable.get(adUnitId);
                if (runnable != null) {
                    runnable.run();
                    intLoadedRunnable.remove(adUnitId);
                }
            }
        });
        intLoadStatus.put(adUnitId, LOAD_STATUS_LOADING);
        intCache.put(adUnitId, mInterstitialAd);

        TGClient.trackAd(adUnitId, "int", "", "ad_request", "", null, null);
        return mInterstitialAd;
    }

    /**
     * Returns the cached interstitial, or starts a load when none is cached.
     */
    public static TTInterstitialAd getCachedTTInterstitialAd(Activity context, String unitId) {
        TTInterstitialAd ad = intCache.get(unitId);
        if (ad == null) {
            ad = loadInteractionAd(context, unitId);
        }
        if (ad == null && unitId != GM_FULL_DEFAULT) {
            ad = getCachedTTInterstitialAd(context, GroMoreManager.GM_FULL_DEFAULT);
        }
        return ad;
    }

    /**
     * Follows showFull: show when LOADED and ready, otherwise queue one retry only if
     * fetchWhenNoReady is true. The listener is set on the ad before showAd, since showAd takes no
     * listener argument here.
     */
    public static void showInt(Activity context, String unitId, boolean fetchWhenNoReady, SimpleIntAdListener adListener, String scene) {
        TTInterstitialAd interstitialAd = getCachedTTInterstitialAd(context, unitId);
        if (interstitialAd == null) {
            LogUtils.d(TAG, "showInt: unitId 配置错误");
            return;
        }
        ToponManager.currentIntClicked = false;
        TTInterstitialAdListener mInterstitialListener = new TTInterstitialAdListener() {
            @Override
            public void onInterstitialShow() {
                ToponManager.currentIntShowing = true;
                LogUtils.d(TAG, "onInterstitialShow");
                logIntEvent(unitId, "onInterstitialShow");

                // The displayed interstitial is evicted and its unit set to NONE, which the
                // delayed and on-close reloads test.
                intLoadStatus.put(unitId, LOAD_STATUS_NONE);
                intCache.remove(unitId);
                if (adListener != null) {
                    adListener.onInterstitialShow();
                }
                TGClient.trackAd(unitId, "int", scene, "ad_expose", interstitialAd.getAdNetworkPlatformId() + "", GroMoreManager.getAdsParams(interstitialAd), null);
                // After each display, Prometheus.checkInt receives the network id that getAdnId
                // derives from the serving platform id; for example, platform 7 becomes 3 and an
                // unmapped platform becomes -1.
                Prometheus.checkInt(context, GroMoreManager.getAdnId(interstitialAd.getAdNetworkPlatformId()));
                // The in-play reload for interstitials is driven by aIntLoadOnPlayStart and
                // aIntLoadOnPlayStartDelayMs, with the same status re-check as the other two
                // kinds.
                if (DataHelper.getConfigs().aIntLoadOnPlayStart > 0) {
                    Prometheus.sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Integer status = intLoadStatus.get(unitId);
                            if (status == null || status == LOAD_STATUS_NONE) {
                                intCache.remove(unitId);
                                getCachedTTInterstitialAd(context, unitId);
                                intLoadStatus.put(unitId, LOAD_STATUS_LOADING);
                                TGClient.trackAd(unitId, "int", scene, "ad_request", "", null, null);
                            }
                        }
                    }, DataHelper.getConfigs().aIntLoadOnPlayStartDelayMs);
                }
            }

            @Override
            public void onInterstitialAdClick() {
                LogUtils.d(TAG, "onInterstitialAdClick");
                logIntEvent(unitId, "onInterstitialAdClick");
                ToponManager.currentIntClicked = true;
                if (adListener != null) {
                    adListener.onInterstitialAdClick();
                }
                TGClient.trackAd(unitId, "int", scene, "ad_click", interstitialAd.getAdNetworkPlatformId() + "", GroMoreManager.getAdsParams(interstitialAd), null);
            }

            /**
             * 广告关闭回调
             */
            @Override
            public void onInterstitialClosed() {
                ToponManager.currentIntShowing = false;
                LogUtils.d(TAG, "onInterstitialClosed");
                logIntEvent(unitId, "onInterstitialClosed");
                if (adListener != null) {
                    adListener.onInterstitialClosed();
                }

                TGClient.trackAd(unitId, "int", scene, "ad_close", interstitialAd.getAdNetworkPlatformId() + "", GroMoreManager.getAdsParams(interstitialAd), null);
                Integer status = intLoadStatus.get(unitId);
                if (status == null || status == LOAD_STATUS_NONE) {
                    intCache.remove(unitId);
                    getCachedTTInterstitialAd(context, unitId);
                    intLoadStatus.put(unitId, LOAD_STATUS_LOADING);
                    TGClient.trackAd(unitId, "int", scene, "ad_request", "", null, null);
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }
        };
        if (intLoadStatus.get(unitId) == LOAD_STATUS_LOADED && interstitialAd.isReady()) {

            interstitialAd.setTTAdInterstitialListener(mInterstitialListener);
            interstitialAd.showAd(context);

            LogUtils.e(TAG, "Int show, adNetworkPlatformId: " + interstitialAd.getAdNetworkPlatformId()
                    + "   adNetworkRitId：" + interstitialAd.getAdNetworkRitId() + "   preEcpm: " + interstitialAd.getPreEcpm());
        } else {
            if (fetchWhenNoReady) {
                intLoadedRunnable.put(unitId, new Runnable() {
                    @Override
                    public void run() {
                        showInt(context, unitId, false, adListener, scene);
                    }
                });
            }
        }
    }

    /**
     * Three-step lookup used by the unit-id constants: the stored preference under key (skipped
     * when key is empty), then the string resource resId, then defValue, each step running only if
     * the value is still empty. Any exception is swallowed and the value held at that moment is
     * returned, which is null if the preference read itself threw.
     */
    public static String getStringFromConfig(String key, int resId, String defValue) {
        Context context = AppContext.get();
        String value = null;
        try {
            //优先SP中的配置
            if (!TextUtils.isEmpty(key)) {
                value = DataHelper.spUtils.getString(key);
            }
            //字符串资源
            if (TextUtils.isEmpty(value)) {
                value = context.getResources().getString(resId);
            }
            //默认值
            if (TextUtils.isEmpty(value)) {
                value = defValue;
            }

        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Sends one lc_rv analytics event whose single map entry uses the slot id as its key and the
     * callback name as its value, so events from different units are told apart by key.
     */
    static void logRvEvent(String slotId, String msg) {
        Map<String, String> map = new HashMap<>();
        map.put(slotId, msg);
        AnalyticsUtils.onEvent(AppContext.get(), "lc_rv", map);
    }

    /**
     * Same format under lc_int, used by both the interstitial and the full-video listeners.
     */
    static void logIntEvent(String slotId, String msg) {
        Map<String, String> map = new HashMap<>();
        map.put(slotId, msg);
        AnalyticsUtils.onEvent(AppContext.get(), "lc_int", map);
    }


    /**
     * Reports a verified reward to the server for a rewarded placement with the given scene,
     * network id and params. adListener.onRewardUploaded runs only on success; on failure nothing
     * is called, so the listener is not told about the failed upload.
     */
    static void uploadAdDone(RewardItem rewardItem, String adScene, String networkId, Object adsParams, SimpleRewardedAdListener adListener) {
        // 上报奖励，成功后通知监听
        TGClient.adDone(adScene, "rv", networkId, adsParams, new IDataBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (adListener != null) {
                    adListener.onRewardUploaded(rewardItem, adScene);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Builds the params map sent with tracking and reward uploads: the network platform id, the
     * network rit id and preEcpm under the key v. A null ad gives an empty map rather than null,
     * so callers can pass the result straight on.
     */
    public static Map<String, Object> getAdsParams(TTLoadBase ad) {
        Map<String, Object> params = new HashMap<>();
        if (ad != null) {
            params.put("adNetworkPlatformId", ad.getAdNetworkPlatformId());
            params.put("adNetworkRitId", ad.getAdNetworkRitId());
            params.put("v", ad.getPreEcpm());
        }
        return params;
    }


    // 将GroMore的广告平台id映射为Prometheus使用的网络id
    public static int getAdnId(int platformId) {
        // Fixed cases: platform 3 gives 2, platform 1 gives 1, platform 7 gives 3, and any other
        // id gives -1.
        if (platformId == 3) {
            return 2;
        }
        if (platformId == 1) {
            return 1;
        }
        if (platformId == 7) {
            return 3;
        }
        return -1;
    }


}
