/*
 * Starts the mediation SDK once per process with a config built from DataHelper: a user segment
 * carrying the uid and channels, the app id and name from resources, and a device id used as the
 * publisher id. init goes through doInit, which skips the call once sInit is set.
 */
package net.fenrelix.luckycalendar.gromore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.UserInfoForSegment;

import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.app.AppDefine;
import net.fenrelix.luckycalendar.app.DataHelper;

public class TTAdManagerHolder {
    /**
     * Set only after initialize returns, so if initialize throws, the flag stays false and the
     * next init retries.
     */
    private static boolean sInit;

    public static void init(Context context) {
        doInit(context);
    }

    /**
     * Not guarded by sInit; each call starts the banner setup again.
     */
    public static void initUnitySdkBanner(Activity activity) {
        TTMediationAdSdk.initUnityForBanner(activity);
    }

    private static void doInit(Context context) {
        if (!sInit) {
            TTMediationAdSdk.initialize(context, buildConfig(context));
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig(Context context) {
        UserInfoForSegment userInfo = new UserInfoForSegment();
        userInfo.setUserId(DataHelper.getUid());
        userInfo.setGender("unknown");
        String channel = DataHelper.sc;
        // Registration values from the user take precedence. Example: sc "a", sc2 empty, reg_sc
        // "b", reg_sc2 empty gives channel "b" and sub-channel "a".
        String subChannel = TextUtils.isEmpty(DataHelper.sc2) ? DataHelper.sc : DataHelper.sc2;
        if (DataHelper.getUser() != null) {
            if (!TextUtils.isEmpty(DataHelper.getUser().getReg_sc())) {
                channel = DataHelper.getUser().getReg_sc();
            }
            if (!TextUtils.isEmpty(DataHelper.getUser().getReg_sc2())) {
                subChannel = DataHelper.getUser().getReg_sc2();
            }
        }
        userInfo.setChannel(channel);
        userInfo.setSubChannel(subChannel);

        return new TTAdConfig.Builder()
                .appId(context.getResources().getString(R.string.gm_app_id))
                .appName(context.getResources().getString(R.string.app_name))
                .openAdnTest(false)
                .isPanglePaid(false)
                .setPublisherDid(getAndroidId())
                .openDebugLog(AppDefine.isLogDebugMode)
                // 使用 TextureView 控件播放视频
                .usePangleTextureView(true)
                .setPangleTitleBarTheme(1) //落地页主题
                .allowPangleShowNotify(true) //是否允许sdk展示通知栏提示
                .allowPangleShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .setPangleDirectDownloadNetworkType(4, 3) //允许直接下载的网络状态：WIFI、3G
                .needPangleClearTaskReset()
                .setUserInfoForSegment(userInfo)
                .build();
    }


    /**
     * Prefers android_id and falls back to device_id when it is empty; it returns null only if
     * reading them throws.
     */
    public static String getAndroidId() {
        try {
            String androidId = DataHelper.android_id;
            if (TextUtils.isEmpty(androidId)) {
                androidId = DataHelper.device_id;
            }
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
