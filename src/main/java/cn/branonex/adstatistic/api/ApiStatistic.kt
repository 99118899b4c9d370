/*
 * Uploads locally stored ad events in one batch on a background thread. The fill helpers copy app,
 * base, channel, device, event and invite data into a single SubmitDataModel. That model is
 * serialized with Gson, gzipped and posted to a URL signed over the same JSON. A server-issued
 * cake is saved in preferences and echoed back as a request header. On a code-0 reply, rows up to
 * the id read before the upload are deleted, and any returned ad config is stored and applied.
 */
package cn.branonex.adstatistic.api

import android.os.AsyncTask
import android.provider.Settings
import android.text.TextUtils
import cn.branonex.adstatistic.AdStatistic
import cn.branonex.adstatistic.db.AdEventDbUtils
import cn.branonex.adstatistic.feature.AdStatisticAgent
import cn.branonex.adstatistic.model.AdDataModel
import cn.branonex.adstatistic.model.AdEventType
import cn.branonex.adstatistic.model.AnalyticsEvent
import cn.branonex.adstatistic.model.AppInfo
import cn.branonex.adstatistic.model.BaseInfo
import cn.branonex.adstatistic.model.DeviceInfo
import cn.branonex.adstatistic.model.ResultDataModel
import cn.branonex.adstatistic.model.SubmitDataModel
import cn.branonex.adstatistic.utils.AdHttpStatistic
import cn.branonex.adstatistic.utils.AdLog
import cn.branonex.adstatistic.utils.AdStatisticPrefManager
import cn.branonex.adstatistic.utils.AppUtils
import com.chelun.support.clutils.utils.AndroidUtils
import com.chelun.support.clutils.utils.CryptoUtils
import com.chelun.support.clutils.utils.DeviceUuidFactory
import com.chelun.support.clutils.utils.NetworkUtils
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.zip.GZIPOutputStream

object ApiStatistic {

    private const val REQUEST_BASE_TEST = "http://track-test.example"
    private const val REQUEST_BASE_BATA = "https://track.example"
    private const val REQUEST_PATH = "/track/event"

    /**
     * Returns at once when uploading is disabled. Otherwise the work runs on
     * AsyncTask.THREAD_POOL_EXECUTOR, so the caller never blocks. Any exception is only logged,
     * and stored events stay for the next call.
     */
    fun startPostEvent() {
        if (!AdStatistic.uploadEnable()) {
            return
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(Runnable {
            try {

                val adDb = AdEventDbUtils.getInstance(AdStatistic.appContext)
                // An empty table means no request is made at all, so no cake is sent or refreshed
                // either.
                if (adDb.count <= 0){
                    return@Runnable
                }
                // Only rows up to this id are deleted after a successful upload, so events stored while
                // it is in flight stay for the next one.
                val lastId = adDb.lastId
                //base cake
                val cake = AdStatisticPrefManager.getCake(AdStatistic.appContext)

                val dataModel = SubmitDataModel()
                fillAppParams(dataModel)
                fillBaseParams(dataModel)
                fillChannelParams(dataModel)
                fillDeviceParams(dataModel)
                // fillEventParams replaces model.event with the full table, so anything added to
                // the list has to come after it, as the startup event below does.
                fillEventParams(dataModel)
                fillInviteParams(dataModel)

                // 没有 cake 时补充一条启动事件
                if (cake.isBlank()) {
                    // The startup event exists only in this payload and is never written to the
                    // database. If model.event is null, the safe call skips it.
                    dataModel.event?.add(AnalyticsEvent(AdEventType.Startup.value, null,
                            System.currentTimeMillis().toString()))
                }
                // The sign in the URL is computed from this exact uncompressed string, so the JSON
                // must not change between here and getUrl.
                val jsonStr = gson.toJson(dataModel)
                AdLog.i("当前提交>>$jsonStr")
                val encoded = jsonStr.toByteArray(Charset.forName("utf-8"))
                val outputStream = ByteArrayOutputStream(encoded.size)
                val gos = GZIPOutputStream(outputStream)
                gos.write(encoded)
                gos.flush()
                // finish() writes the gzip trailer. Reading outputStream before this point would
                // yield an incomplete stream.
                gos.finish()
                gos.close()
                val bytes = outputStream.toByteArray()
                val post = AdHttpStatistic.post(getUrl(jsonStr))
                post.contentType("application/octet-stream")
                post.connectTimeout(30000)
                post.readTimeout(30000)
                if (!cake.isBlank()) {
                    post.header("CL-Cake", cake)
                }
                post.send(bytes)
                val result = post.body()
                // The response header is read after the body. A missing or blank value keeps the
                // previously saved cake.
                val newCake = post.header("X-CL-Cake")
                if (newCake?.isNotBlank() == true) {
                    AdStatisticPrefManager.saveCake(AdStatistic.appContext, newCake)
                }
                AdLog.i("请求结果>>$result")
                if (!TextUtils.isEmpty(result)) {
                    val resultModel = gson.fromJson(result, ResultDataModel::class.java)
                    // An unparsable body throws into the catch, and a null model or a non-zero
                    // code leaves the rows in place, so they are sent again on the next call.
                    if (resultModel?.code == 0) {
                        //提交成功
                        AdEventDbUtils.getInstance(AdStatistic.appContext).deleteUpTo(lastId)
                        filterResultModel(resultModel.data)
                    }
                }
                outputStream.close()
            } catch (e: Exception) {
                AdLog.i("Exception>>${e.message}")
            }
        })
    }

    /**
     * Acts only when allConfig is non-empty. It then saves the whole data object as JSON before
     * calling initTodayAdId and the updateConfig callback, if one is set.
     */
    private fun filterResultModel(data: AdDataModel?){
        data?.allConfig?.let {
            if (it.isNotEmpty()) {
                AdStatisticPrefManager.saveAdJson(gson.toJson(data))
                AdStatisticAgent.initTodayAdId()
                AdStatistic.updateConfig?.invoke()
            }
        }
    }


    private fun fillBaseParams(model: SubmitDataModel) {
        val versionName = AppUtils.getVersionName(AdStatistic.config.application.applicationContext)
        // Any connection that is not wifi, including no connection, is reported as "cell".
        val network = if (NetworkUtils.isWifi(AdStatistic.config.application.applicationContext)) "wifi" else "cell"
        val device = AppUtils.getSystemModel()
        val resolution = AppUtils.getDisplayResolution()
        val latitude = AdStatistic.config.latitude
        val longitude = AdStatistic.config.longitude
        val cityCode = AdStatistic.config.cityCode
        model.base = BaseInfo(versionName, network, device, resolution, latitude, longitude, cityCode)
    }

    private fun fillDeviceParams(model: SubmitDataModel) {
        // A null result or a thrown exception both become an empty string, so DeviceInfo never
        // receives a null android id.
        val androidID = try {
            Settings.Secure.getString(AdStatistic.config.application.contentResolver, "android_id") ?: ""
        } catch (e: Exception) {
            ""
        }
        val imei = AndroidUtils.getImei(AdStatistic.config.application)
        val oaid = AndroidUtils.getOAID(AdStatistic.config.application)
        val duuid = DeviceUuidFactory.getIns(AdStatistic.config.application).deviceUuid.toString()
        val ua = AndroidUtils.getSystemUserAgent(AdStatistic.config.application)
        model.device = DeviceInfo("Android", imei, null, oaid, duuid, ua, androidID)
    }

    private fun fillEventParams(model: SubmitDataModel) {
        val adDb = AdEventDbUtils.getInstance(AdStatistic.config.application)
        model.event = adDb.all
    }

    private fun fillChannelParams(model: SubmitDataModel) {
        model.plan = AdStatistic.config.appChannel
    }

    private fun fillAppParams(model: SubmitDataModel) {
        val packageInfo = AppInfo(AppUtils.getPackageName(AdStatistic.config.application))
        model.app = packageInfo
    }

    private fun fillInviteParams(model: SubmitDataModel) {
        model.inviteId = AdStatistic.inviteId
    }

    /**
     * The sign is the MD5 of the JSON followed by a fixed salt. isTest selects the base host, and
     * appChannel is appended as-is without URL encoding.
     */
    private fun getUrl(json: String): String {
        val sign = CryptoUtils.HASH.md5(json + "SIGN_SALT_PLACEHOLDER")
        return ((if (AdStatistic.isTest) REQUEST_BASE_TEST else REQUEST_BASE_BATA) + REQUEST_PATH
                + "?sign=" + sign
                + "&appChannel=" + AdStatistic.config.appChannel
                )
    }

    /**
     * One lazily created instance serializes requests, parses responses and re-serializes returned
     * config.
     */
    private val gson: Gson by lazy {
        Gson()
    }

}
