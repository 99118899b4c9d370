/*
 * Holds at most one rewarded-video ad from the lot-ad bridge SDK at a time. init reads the app and
 * slot ids from resources, starts the SDK through the application and begins the first load.
 * startLoadRv is throttled by a minimum interval and a maximum failure count taken from the
 * configs, and it stores the loaded proxy in lotAdRv. showRv sets rewardedAdListener and plays the
 * ad; SDK playback events are forwarded to that listener, and on close the listener is cleared and
 * a new load starts. canShowRv and getEcpm read the proxy that is currently held.
 */
package net.fenrelix.luckycalendar.gromore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.lotks.bridge.api.ILotAdObjectProxy;
import cn.lotks.bridge.api.LotAdRequestParam;

import com.blankj.utilcode.util.LogUtils;
import com.bytedance.msdk.api.reward.RewardItem;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.app.DataHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QtManager {
    final static String TAG = "TTMediationSDK.Qtt";

    /**
     * Null until onADLoaded runs, and set back to null at the start of every startLoadRv call,
     * even one that is throttled.
     */
    static ILotAdObjectProxy lotAdRv;
    static String mAppId;
    static String mSlotId;
    /**
     * Set only by showRv and cleared on close; SDK events that arrive while it is null are
     * dropped.
     */
    static SimpleRewardedAdListener rewardedAdListener = null;
    /**
     * Counts onAdFailed calls; once it reaches the aQtFailMax config value, startLoadRv sends no
     * more requests.
     */
    static int failTimes = 0;


    /**
     * A null context leaves the ids null and starts nothing.
     */
    public static void init(Context context) {
        if (context == null)
            return;
        mAppId = context.getResources().getString(R.string.QT_APP_ID);
        mSlotId = context.getResources().getString(R.string.QT_SLOT_ID);
        TgApplication.instance.initQttSDK(mAppId);

        startLoadRv(context);
    }

    /**
     * Time the last request was sent; it starts at 0 so the first call passes the interval check.
     */
    static long lastLoadTimeMs = 0;

    static void startLoadRv(Context context) {
        LogUtils.d(TAG, "startLoadRv...");
        // Cleared before the throttle check, so a throttled call leaves nothing to show until a
        // later load succeeds.
        lotAdRv = null;
        Bundle bundle = new Bundle();

        // Example: with an interval of 60000 ms, a last load at 100000 and now at 130000, 100000 >
        // 70000 holds and the call returns; the failure cap is checked in the same way.
        if (lastLoadTimeMs > System.currentTimeMillis() - DataHelper.getConfigs().aQtLoadIntervalMs
            || failTimes >= DataHelper.getConfigs().aQtFailMax)
            return;
        double latitude = 0;// 位置信息 纬度
        double longitude = 0;//位置信息 经度
        // A bad latitude or longitude string is swallowed: values not parsed stay 0, so a valid
        // latitude followed by a bad longitude gives (lat, 0).
        try {
            if (!TextUtils.isEmpty(DataHelper.getLat()))
                latitude = Double.valueOf(DataHelper.getLat());
            if (!TextUtils.isEmpty(DataHelper.getLon()))
                longitude = Double.valueOf(DataHelper.getLon());
        } catch (Exception ignored) { }

        bundle.putDouble("key_latitude", latitude);// 位置信息 纬度
        bundle.putDouble("key_longitude", longitude);//位置信息 经度
        bundle.putString("memberid", "");//会员id
        bundle.putString("dtu_id", "");//用户识别id

        // The dialog and countdown texts are sent to the SDK as one JSON string under
        // "descriptions".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("countdown_award_des", "可领取奖励");
            jsonObject.put("close_dialog_title", "温馨提醒");
            jsonObject.put("close_dialog_des","完整观看视频即可获得奖励");
            jsonObject.put("close_dialog_exit_des", "放弃奖励");//放弃奖励
            jsonObject.put("close_dialog_continue_btn_des", "继续观看");
            jsonObject.put("countdown_wait_des","奖励即将到账");
            jsonObject.put("countdown_success_des","奖励已到账");
            jsonObject.put("countdown_repeat_des","不能重复领取奖励");
            jsonObject.put("countdown_fail_des","获取奖励失败");
            bundle.putInt("countdown_style",2);//1:圆形倒计时样式 2：线形
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("descriptions", jsonObject.toString());
        LogUtils.d(TAG, latitude + ", " + longitude, jsonObject.toString());

        LotAdRequestParam adRequestParam = new LotAdRequestParam.Builder()
                        .adslotID(mSlotId)
                        .gdtAppID("")
                        .adType(4)
                        .bannerSize(100,200)
                        .adLoadListener(new LotAdRequestParam.ADLoadListener() {
                            @Override
                            public void onADLoaded(ILotAdObjectProxy adProxy) {
                                Map< String, Object> map = new HashMap<>();
                                map.put("adId", adProxy.getAdId());
                                map.put("cpm", adProxy.getCPM());
                                map.put("title", adProxy.getTitle());
                                map.put("des", adProxy.getDes());
                                map.put("materialType", adProxy.getMaterialType());
                                LogUtils.d(TAG, new Gson().toJson(map));
                                lotAdRv = adProxy;
                            }

                            @Override
                            public void onAdFailed(String msg) {
                                Log.e(TAG, "onAdFailed:" + msg);
                                failTimes ++;
                            }
                        }).adRewardVideoListener(new LotAdRequestParam.ADRewardVideoListener() {
                            @Override
                            public void onAdShow(Bundle bundle) {
                                if (rewardedAdListener != null)
                                    rewardedAdListener.onRewardedAdShow();
                            }

                            @Override
                            public void onAdClick(Bundle bundle) {
                                if (rewardedAdListener != null)
                                    rewardedAdListener.onRewardClick();
                            }

                            @Override
                            public void onAdClose(Bundle bundle) {
                                if (rewardedAdListener != null)
                                    rewardedAdListener.onRewardedAdClosed();
                                rewardedAdListener = null;
                                startLoadRv(context);
                            }

                            @Override
                            public void onVideoComplete(Bundle bundle) {
                                if (rewardedAdListener != null)
                                    rewardedAdListener.onVideoComplete();
                            }

                            @Override
                            public void onVideoError(Bundle bundle) {
                                if (rewardedAdListener != null)
                                    rewardedAdListener.onVideoError();
                            }

                            @Override
                            public void onReward(Bundle bundle) {
                                if (rewardedAdListener != null) {
                                    RewardItem item = new RewardItem() {
                                        @Override
                                        public String getRewardName() {
                                            return null;
                                        }

                                        @Override
                                        public float getAmount() {
                                            return 0;
                                        }

                                        @Override
                                        public boolean rewardVerify() {
                                            return true;
                                        }

                                        @Override
                                        public Map<String, Object> getCustomData() {
                                            return null;
                                        }
                                    };
                                    rewardedAdListener.onRewardVerify(item);
                                }
                            }

                            @Override
                            public void onSkippedVideo(Bundle bundle) {
                                if (rewardedAdListener != null)
                                    rewardedAdListener.onSkippedVideo();
                            }
                        })
                        .extraBundle(bundle)
                        .build();


        TgApplication.getiCliFactory()
                .createNativeMultiAdRequest()
                .invokeADV(adRequestParam);
        // The time is recorded when the request is sent, not when it completes, so the interval
        // counts from the request.
        lastLoadTimeMs = System.currentTimeMillis();
    }


    /**
     * Does nothing when no ad is loaded, and the listener is not kept in that case, so the caller
     * gets no callback; check canShowRv first.
     */
    public static void showRv(Activity mContext, SimpleRewardedAdListener adListener) {
        LogUtils.d(TAG, "showRv..." + (lotAdRv != null));
        if (lotAdRv != null) {
            rewardedAdListener = adListener;
            lotAdRv.showRewardVideo(mContext);

        }
    }

    public static boolean canShowRv() {
        LogUtils.d(TAG, "canShowRv..." + (lotAdRv != null));
        return lotAdRv != null;
    }

    /**
     * 获取当前广告位id
     */
    public static String getSlotId() {
        return mSlotId;
    }

    /**
     * Uses the aQtEcpm config value, replaced by the loaded ad's CPM only when an ad is held and
     * aQtUseApiEcpm is positive.
     */
    public static int getEcpm() {
        int ecpm = DataHelper.getConfigs().aQtEcpm;
        if (lotAdRv != null && DataHelper.getConfigs().aQtUseApiEcpm > 0)
            ecpm = lotAdRv.getCPM();
        return ecpm;
    }


}
