/*
 * Forwards event, action, ad-id lookup, upload and initialisation calls to one
 * AdStatisticInterface implementation, created lazily the first time any forwarding member runs.
 * Only configExist skips the implementation and reads the saved ad JSON directly.
 */
package cn.branonex.adstatistic.feature

import cn.branonex.adstatistic.model.AdEventType
import cn.branonex.adstatistic.utils.AdStatisticPrefManager

object AdStatisticAgent {
    private val adStatisticUtils: AdStatisticInterface? by lazy {
        AdStatisticImp.getStatisticImp()
    }

    fun event(type: AdEventType, adId: String? = null) {
        adStatisticUtils?.event(type, adId)
    }

    /**
     * A call that passes only a type resolves to this overload rather than the defaulted one
     * above.
     */
    fun event(type: AdEventType) {
        adStatisticUtils?.event(type)
    }

    fun action(key: String) {
        adStatisticUtils?.action(key)
    }

    /**
     * Returns an empty string whenever no implementation or no id is available.
     */
    fun getAdId(key: String): String {
        return adStatisticUtils?.getAdId(key) ?: ""
    }

    fun configExist(): Boolean {
        val adJson = AdStatisticPrefManager.getAdJson()
        return !adJson.isNullOrBlank()
    }

    internal fun initTodayAdId() {
        adStatisticUtils?.initTodayAdId()
    }

    internal fun report() {
        adStatisticUtils?.report()
    }
}
