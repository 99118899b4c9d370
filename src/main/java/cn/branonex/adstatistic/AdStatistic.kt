/*
 * Holds the process-wide configuration and switches for the ad statistics code. init must run
 * first: it stores the config, starts the backstage manager, saves the config's default ad JSON
 * when nothing is stored, and then sets today's ad id. Until init runs, appContext and config
 * throw NullPointerException.
 */
package cn.branonex.adstatistic

import android.app.Application
import cn.branonex.adstatistic.feature.AdStatisticAgent
import cn.branonex.adstatistic.utils.AdStatisticPrefManager

object AdStatistic {

    private var adConfig: AdStatisticConfig? = null

    fun init(config: AdStatisticConfig) {
        adConfig = config
        AdBackstageManager.startBackstage()

        // 如果本地存储的广告配置为空，使用默认广告配置
        val adJson = AdStatisticPrefManager.getAdJson()
        if(adJson.isNullOrBlank()) {
            AdStatisticPrefManager.saveAdJson(config.deafultAdConfig)
        }

        AdStatisticAgent.initTodayAdId()
    }

    internal val appContext: Application
        get() = adConfig?.application ?: throw NullPointerException("you should init AdStatistic!")

    internal val config: AdStatisticConfig
        get() = adConfig ?: throw NullPointerException("you should init AdStatistic!")

    /**
     * 调试模式
     */
    var isDebug = false

    /**
     * 测试服
     */
    var isTest = false

    /**
     * 是否启用
     */
    var enable = true

    /**
     * 当广告信息更新后，接口回调
     */
    var updateConfig: (() -> Unit)? = null

    var inviteId : String? = null

    /**
     * Checked at the start of every upload; returning false skips it.
     */
    var uploadEnable : () -> Boolean = {true}
}
