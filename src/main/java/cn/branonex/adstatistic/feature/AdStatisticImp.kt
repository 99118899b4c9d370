/*
 * Records ad events and user actions in local databases on a background executor and decides when
 * to upload them. An event passes through interceptAdId, then startInsertWithReport, then
 * checkReport. A Startup event uploads at once, and any other event uploads once ten or more
 * events are stored. Show and Open events are dropped unless their ad id is a value in today's key
 * map in adIdModel. initTodayAdId fills that map from the saved JSON config, and getAdId loads it
 * lazily. Actions are never filtered and are posted after each insert.
 */
package cn.branonex.adstatistic.feature

import android.os.AsyncTask.THREAD_POOL_EXECUTOR

import cn.branonex.adstatistic.AdStatistic
import cn.branonex.adstatistic.api.ApiAction
import cn.branonex.adstatistic.api.ApiStatistic
import cn.branonex.adstatistic.db.AdActionDbUtils
import cn.branonex.adstatistic.db.AdEventDbUtils
import cn.branonex.adstatistic.model.AdDataModel
import cn.branonex.adstatistic.model.AdEventType
import cn.branonex.adstatistic.model.AdEventType.Open
import cn.branonex.adstatistic.model.AdEventType.Show
import cn.branonex.adstatistic.model.AdEventType.Startup
import cn.branonex.adstatistic.model.AgentAdIdModel
import cn.branonex.adstatistic.model.AnalyticsAction
import cn.branonex.adstatistic.model.AnalyticsEvent
import cn.branonex.adstatistic.utils.AdLog
import cn.branonex.adstatistic.utils.AdStatisticPrefManager
import cn.branonex.adstatistic.utils.OaidReportHelper

import com.google.gson.Gson

class AdStatisticImp : AdStatisticInterface {
    private val gson = Gson()
    /**
     * keys stays null until initTodayAdId finds a qualifying day config. While it is null, every
     * Show and Open event is intercepted.
     */
    private var adIdModel = AgentAdIdModel(null)

    companion object {
        // Each call builds a new instance with its own empty adIdModel, so loaded keys are not
        // shared between instances.
        fun getStatisticImp(): AdStatisticInterface {
            return AdStatisticImp()
        }
    }

    override fun event(type: AdEventType) {
        event(type, null)
    }

    override fun event(type: AdEventType, adId: String?) {
        // 拦截 open show 事件中的 adId
        if (interceptAdId(type.value, adId)) {
            AdLog.i("本次广告事件已被拦截，当前广告ID:$adId")
            return
        }
        when (type) {
            Startup -> {
                when {
                    // 激活状态下，先上报 OAID 再记录启动事件
                    AdStatisticPrefManager.isActivation() -> {
                        // The Startup event is inserted only inside this callback, after
                        // saveActivation, so its storage and upload depend on the helper invoking
                        // it.
                        OaidReportHelper.startReport({
                            AdLog.i("猫头鹰激活上报")
                            AdStatisticPrefManager.saveActivation()
                            startInsertWithReport(type.value, adId)
                        }, 15)
                    }
                    else -> {
                        startInsertWithReport(type.value, adId)
                    }
                }
            }
            else -> {
                startInsertWithReport(type.value, adId)
            }
        }
    }

    // 事件拦截
    private fun interceptAdId(type: String, id: String?): Boolean {
        // 路由广告、曝光广告，广告id 不存在于当日配置中则拦截
        if (type == Show.value || type == Open.value) {
            // Intercepts when the id matches no configured value, including a null id or keys that
            // were never loaded.
            return !adIdInConfig(id)
        }
        return false
    }

    private fun startInsertWithReport(type: String, adId: String?) {
        // The insert and the report check run off the caller's thread. checkReport must follow the
        // insert so the new row is counted.
        THREAD_POOL_EXECUTOR.execute {
            AdEventDbUtils.getInstance(AdStatistic.appContext)
                .insert(AnalyticsEvent(eventType = type, adId = adId, ts = System.currentTimeMillis().toString()))
            checkReport(type)
        }
    }

    private fun checkReport(type: String) {
        AdLog.i("当前type>>$type")
        if (type == Startup.value) {
            report()
        } else {
            val instance = AdEventDbUtils.getInstance(AdStatistic.appContext)
            // For example, with 9 rows already stored, the tenth insert makes count 10 and
            // triggers an upload. Below that, nothing is sent.
            if (instance.count >= 10) {
                report()
            }
        }
    }

    override fun action(key: String) {
        startInsertWithAction(key)
    }

    override fun report() {
        ApiStatistic.startPostEvent()
    }

    private fun startInsertWithAction(key: String) {
        THREAD_POOL_EXECUTOR.execute {
            AdLog.a("当前key>>$key")
            AdActionDbUtils.getInstance(AdStatistic.appContext)
                .insert(AnalyticsAction(eventType = key, ts = System.currentTimeMillis().toString()))
            // Unlike events, each action triggers an action upload immediately after it is stored.
            ApiAction.startPostAction()
        }
    }

    private fun adIdInConfig(id: String?): Boolean {
        // Only values are compared, and the first match returns true. Keys are ignored.
        adIdModel.keys?.entrySet()?.forEach { (key, value) ->
            if (value.toString() == id) {
                return true
            }
        }
        return false
    }

    override fun getAdId(key: String): String {
        return getForKeyAdId(key)
    }

    private fun getForKeyAdId(key: String): String {
        // The config is loaded on the first lookup. If keys are still null afterwards, because
        // there is no config or no day qualifies, the result is an empty string.
        if (adIdModel.keys == null) {
            initTodayAdId()
        }
        return adIdModel.keys?.get(key)?.toString() ?: ""
    }

    override fun initTodayAdId() {
        AdStatisticPrefManager.getAdJson().let { adJson ->
            AdLog.i("initTodayAdJson>>$adJson")
            // With no saved config, adIdModel stays unchanged, so any keys loaded earlier remain.
            if (adJson.isNullOrBlank()) return
            val adDataModel = gson.fromJson(adJson, AdDataModel::class.java)
            val firstInstallToTodayTime = AdStatisticPrefManager.getFirstInstallToTodayTime()
            // Configs are checked in list order, and the first whose day is at least
            // firstInstallToTodayTime wins. With a value of 3 and days 1, 5 and 7, day 1 fails and
            // day 5 is chosen. Entries without a day are skipped.
            adDataModel?.allConfig?.forEach { configInfo ->
                configInfo.day?.let { day ->
                    if (firstInstallToTodayTime <= day) {
                        adIdModel.keys = configInfo.keys
                        return@initTodayAdId
                    }
                }
            }
        }
    }
}
