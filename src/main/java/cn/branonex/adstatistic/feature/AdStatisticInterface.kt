/*
 * Declares the statistics operations that AdStatisticAgent forwards to and that AdStatisticImp
 * implements.
 */
package cn.branonex.adstatistic.feature

import cn.branonex.adstatistic.model.AdEventType

interface AdStatisticInterface {

    fun event(type: AdEventType)

    fun event(type: AdEventType, adId: String? = null)

    fun action(key: String)

    fun getAdId(key: String): String

    fun initTodayAdId()

    fun report()
}
