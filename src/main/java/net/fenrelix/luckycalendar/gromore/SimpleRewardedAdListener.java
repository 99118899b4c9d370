/*
 * Empty rewarded-ad listener; QtManager forwards its SDK playback and reward events to a subclass
 * of it.
 */
package net.fenrelix.luckycalendar.gromore;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;

public class SimpleRewardedAdListener implements TTRewardedAdListener {
    @Override
    public void onRewardVerify(RewardItem rewardItem) {

    }

    public void onRewardUploaded(RewardItem rewardItem, String adScene) {

    }

    @Override
    public void onRewardedAdShow() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onRewardClick() {

    }

    @Override
    public void onRewardedAdClosed() {

    }

    @Override
    public void onSkippedVideo() {

    }
}
