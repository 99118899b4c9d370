/*
 * Sends the stored ad actions to the statistics server in one gzip-compressed POST and applies the
 * ad configuration the server returns. startPostAction reads the action table and fills a
 * SubmitDataModel with app, base, plan, device and stats sections. It serializes the model with
 * the shared Gson and signs the URL with an MD5 of the JSON text. On a reply with code 0 it
 * deletes the sent rows and, when the reply has configs, saves them and refreshes today's ad id. A
 * value from the X-CL-Cake response header is stored and sent back as CL-Cake.
 */
package cn.branonex.adstatistic.api

import android.provider.Settings
import android.support.annotation.WorkerThread
import android.text.TextUtils
import cn.branonex.adstatistic.AdStatistic
import cn.branonex.adstatistic.db.AdActionDbUtils
import cn.branonex.adstatistic.feature.AdStatisticAgent
import cn.branonex.adstatistic.model.AdDataModel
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

internal object ApiAction {

    private const val REQUEST_BASE_BATA = "https://stat.example"

    private const val REQUEST_BASE_TEST = "http://stat-test.example"

    private const val REQUEST_PATH = "/stat/event"

    /**
     * One Gson instance serves both the request body and the stored ad JSON.
     */
    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * Does network and database work synchronously, so callers must run it off the main thread;
     * every exception is logged and swallowed, so a failed upload only leaves the rows in place.
     */
    @WorkerThread
    fun startPostAction() {
        if(!AdStatistic.uploadEnable.invoke()) return

        try {
            val actions = AdActionDbUtils.getInstance(AdStatistic.appContext)
            // When nothing is stored, no request is made at all rather than an empty upload.
            if (actions.count <= 0) {
                return
            }
            // Only rows up to this id are deleted after a successful upload, so actions stored while
            // it is in flight stay for the next one.
            val lastId = actions.lastId

            val model = SubmitDataModel()

            // app字段
            fillAppParams(model)

            // base字段
            fillBaseParams(model)

            // plan字段
            fillChannelParams(model)

            // device字段
            fillDeviceParams(model)

            // stats字段
            fillActionParams(model)

            val body = gson.toJson(model)

            AdLog.a("当前提交>>$body")

            val bodyBytes = body.toByteArray(Charset.forName("utf-8"))

            // finish and close must run before toByteArray so the gzip trailer is in the buffer.
            val buf = ByteArrayOutputStream(bodyBytes.size)
            val gzipOut = GZIPOutputStream(buf)
            gzipOut.write(bodyBytes)
            gzipOut.flush()
            gzipOut.finish()
            gzipOut.close()
            val result = buf.toByteArray()

            // The sign is computed over the uncompressed JSON string, not over the gzip bytes that
            // are sent.
            val http = AdHttpStatistic.post(getUrl(body))
            http.contentType("application/octet-stream")
            http.connectTimeout(30 * 1000)
            http.readTimeout(30 * 1000)
            // Sent only when a non-blank value was saved from an earlier response.
            val cake = AdStatisticPrefManager.getCake(AdStatistic.appContext)
            if (!cake.isNullOrBlank()) {
                http.header("CL-Cake", cake)
            }
            http.send(result)
            val resultString = http.body()

            // Read after the body is consumed; a non-blank value replaces the stored one for the
            // next upload.
            val cookie = http.header("X-CL-Cake")
            if (!cookie.isNullOrBlank()) {
                AdStatisticPrefManager.saveCake(AdStatistic.appContext, cookie)
            }

            AdLog.a("请求结果>>$resultString")

            if (!TextUtils.isEmpty(resultString)) {
                val resultDataModel = gson.fromJson(resultString, ResultDataModel::class.java)
                if (resultDataModel != null
                    && resultDataModel.code == 0
                ) {
                    // Only code 0 clears the sent actions. Any other code, an empty body or an
                    // exception leaves them to be sent again next time.
                    AdActionDbUtils.getInstance(AdStatistic.appContext).deleteUpTo(lastId)

                    filterResultModel(resultDataModel.data)
                }
            }

            buf.close()

        } catch (e: Exception) {
            AdLog.a("Exception>>${e.message}")
        }
    }

    /**
     * Stores the server's AdDataModel as the new ad JSON only when allConfig has entries; null
     * data or an empty list keeps the current configuration and skips the updateConfig callback.
     */
    private fun filterResultModel(data: AdDataModel?) {
        val configs = data?.allConfig
        if (configs != null && configs.isNotEmpty()) {
            val json = gson.toJson(data)
            AdStatisticPrefManager.saveAdJson(json)
            AdStatisticAgent.initTodayAdId()

            AdStatistic.updateConfig?.invoke()
        }
    }

    /**
     * Location and city come straight from the config object, so they reflect whatever the host
     * app set there at upload time.
     */
    private fun fillBaseParams(model: SubmitDataModel) {
        val version = AppUtils.getVersionName(AdStatistic.config.application.applicationContext)
        val connectType =
            if (NetworkUtils.isWifi(AdStatistic.config.application.applicationContext)) "wifi" else "cell"
        val deviceModel = AppUtils.systemModel
        val screenSize =
            AppUtils.getDisplayResolution()
        val lat = AdStatistic.config.latitude
        val lng = AdStatistic.config.longitude
        val city = AdStatistic.config.cityCode

        model.base = BaseInfo(
            version,
            connectType,
            deviceModel,
            screenSize,
            lat,
            lng,
            city
        )
    }

    /**
     * If ANDROID_ID cannot be read it becomes an empty string. The device UUID from
     * DeviceUuidFactory is a different value, and the third DeviceInfo field is always null.
     */
    private fun fillDeviceParams(model: SubmitDataModel) {
        var androidId: String
        try {
            androidId = Settings.Secure.getString(
                AdStatistic.config.application.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            androidId = ""
        }
        val imei = AndroidUtils.getImei(AdStatistic.config.application)
        val oaid = AndroidUtils.getOAID(AdStatistic.config.application)
        val factory = DeviceUuidFactory.getIns(AdStatistic.config.application)
        val deviceUuid = factory.deviceUuid.toString()
        val userAgent = AndroidUtils.getSystemUserAgent(AdStatistic.config.application)
        // The arguments are positional, so the null third value and androidId in the last slot
        // depend on the DeviceInfo constructor order.
        model.device = DeviceInfo("Android", imei, null, oaid, deviceUuid, userAgent, androidId)
    }

    private fun fillActionParams(model: SubmitDataModel) {
        val dbUtils = AdActionDbUtils.getInstance(AdStatistic.config.application)
        model.stats = dbUtils.getAll()
    }

    private fun fillChannelParams(model: SubmitDataModel) {
        model.plan = AdStatistic.config.appChannel
    }

    /**
     * The app section carries only the package name.
     */
    private fun fillAppParams(model: SubmitDataModel) {
        model.app = AppInfo(AppUtils.getPackageName(AdStatistic.config.application))
    }

    /**
     * For a body B the sign is the MD5 of B followed by the key, and the host switches to the test
     * base when isTest is set, giving base + path + sign and appChannel as query parameters.
     */
    private fun getUrl(json: String): String {
        val key = "SIGN_SALT_PLACEHOLDER"
        val sign = CryptoUtils.HASH.md5("$json$key")

        val url =
            if (AdStatistic.isTest) REQUEST_BASE_TEST else REQUEST_BASE_BATA
        return "$url$REQUEST_PATH?sign=$sign&appChannel=${AdStatistic.config.appChannel}"
    }
}
