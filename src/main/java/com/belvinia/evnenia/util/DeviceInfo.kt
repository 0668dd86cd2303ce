/*
 * Collects device and app facts from Build, the package manager and network interfaces, builds a
 * report string for display, caches a hashed device identifier, and compares version strings to
 * decide the update type. deviceReport reads fields through getInfoItem's numeric ids, and
 * checkUpdateType compares appVersion with a given version via parseVersion.
 */
package com.belvinia.evnenia.util

import android.content.pm.PackageManager
import android.os.Build
import app.chat.db.UserSettings
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.entity.VersionInfo
import com.belvinia.evnenia.view.EvneniaWebView
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 本类提供应用所在设备的软硬件信息查询接口<br></br>
 */
object DeviceInfo {

    /** The object as Java callers name it: DeviceInfo.Instance. */
    @JvmField
    val Instance: DeviceInfo = this

    /**
     * Computed on the first read of oaid and then reused for the process; when the stored value is
     * expired it fetches a fresh identifier (blocking in DeviceIdProvider), stores its MD5 under
     * oaid_data and returns it, otherwise it returns the stored value.
     */
    private val oaidLazy = lazy {
        val settings = UserSettings.getInstance()
        if (settings.isOaidExpired) {
            val ret = Md5Utils.md5(DeviceIdProvider.fetchOaid(EvneNiaApp.appContext))
            settings.saveSettingString("oaid_data", ret)
            ret
        } else {
            settings.getSettingString("oaid_data")
        }
    }

    /**
     * Looked up again on every read from the manifest meta-data; null when the package cannot be
     * found.
     */
    val channel: String?
        get() = try {
            val appInfo = EvneNiaApp.appContext.packageManager
                .getApplicationInfo(
                    EvneNiaApp.appContext.packageName, PackageManager.GET_META_DATA
                )
            appInfo.metaData.getString("BaiduMobAd_CHANNEL")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }

    /**
     * Each line starts with <br/>; if any step throws, the remaining lines are skipped but the
     * header and final <br/> are still returned. Items come in the order 2, 3, 4, 5, then
     * username, then 1.
     */
    val deviceReport: String
        get() {
            val sb = StringBuilder("[应用信息]")
            try {
                sb.append(
                    "<br/>时间:" + SimpleDateFormat(
                        "yyyy-MM-dd HH:mm",
                        Locale.getDefault()
                    ).format(Date(System.currentTimeMillis()))
                )
                sb.append("<br/>设备型号 : " + getInfoItem(2)) // Model
                sb.append("<br/>系统版本 : " + getInfoItem(3)) // System version
                sb.append("<br/>cpu信息  : " + getInfoItem(4)) // CPU
                sb.append("<br/>分辨率   : " + getInfoItem(5)) // resolution
                sb.append("<br/>  JID    : " + UserSettings.getInstance().username)
                sb.append("<br/>应用版本 : " + getInfoItem(1))
            } catch (ignored: Exception) {
            }
            sb.append("<br/>")
            return sb.toString()
        }

    val oaid: String?
        get() = oaidLazy.value

    val brand: String
        get() = Build.BRAND

    /**
     * Ids 1 to 7 select one field and any other id gives an empty string; e.g. 2 yields
     * MANUFACTURER /MODEL /BRAND.
     */
    fun getInfoItem(itemId: Int): String? {
        var item: String? = null
        when (itemId) {
            1 -> {
                item = appVersion
            }

            2 -> {
                item =
                    Build.MANUFACTURER + " /" + Build.MODEL + " /" + Build.BRAND
            }

            3 -> {
                item = osVersion
            }

            4 -> {
                item = Build.CPU_ABI
            }

            5 -> {
                // Height comes first, then width, joined by " * ".
                item =
                    (UiUtils.getWindowHeight(EvneNiaApp.appContext).toString() + " * "
                            + UiUtils.getWindowWidth(EvneNiaApp.appContext))
            }

            6 -> {
                // Network type name followed by the first non-loopback IPv4 address from localIp.
                item = NetUtils.getNetworkTypeName(EvneNiaApp.appContext) + "    / " + localIp
            }

            7 -> {
                item = EvneniaWebView.userAgent
            }

            else -> {
                item = ""
            }
        }
        return item
    }

    val localIp: String
        get() { return try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en
                    .nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        return inetAddress.hostAddress.toString()
                    }
                }
            }
            "0.0.0.0"
        } catch (ex: SocketException) {
            "0.0.0.0"
        } }

    val appVersion: String
        get() {
            val pManager = EvneNiaApp.appContext.packageManager
            var appVersion: String? = null
            try {
                appVersion =
                    pManager.getPackageInfo(EvneNiaApp.appContext.packageName, 0).versionName
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
            return appVersion!!
        }

    val model: String
        get() = Build.MODEL

    val osVersion: String
        get() = Build.VERSION.RELEASE

    // 将版本号按“.”拆成4段整数，缺失或无法解析的段记为0
    fun parseVersion(version: String): IntArray {
        val result = IntArray(4)
        // Splits on a literal dot; e.g. "3.1.x" gives [3, 1, 0, 0] and "1.2.3.4.5" ignores the
        // fifth part.
        val parts = version.split("\\.".toRegex()).toTypedArray()
        val length = parts.size
        for (i in 0..3) {
            if (i < length) {
                try {
                    result[i] = parts[i].toInt()
                } catch (e: Exception) {
                    result[i] = 0
                }
            } else {
                result[i] = 0
            }
        }
        return result
    }

    fun checkUpdateType(newVersion: String): VersionInfo.UpdateType {
        var result = VersionInfo.UpdateType.NO_UPDATE
        val oldVersion = appVersion
        try {
            val oldV = parseVersion(oldVersion)
            val newV = parseVersion(newVersion)
            if (newV[0] > oldV[0]) return VersionInfo.UpdateType.UPDATE_AND_PROMPT
            if (newV[0] == oldV[0]) {
                if (newV[1] > oldV[1]) return VersionInfo.UpdateType.UPDATE_AND_PROMPT
                if (newV[1] == oldV[1]) {
                    if (newV[2] > oldV[2]) return VersionInfo.UpdateType.UPDATE_AND_PROMPT
                    if (newV[2] == oldV[2]) {
                        if (newV[3] > oldV[3]) return VersionInfo.UpdateType.UPDATE_NO_PROMPT
                    }
                }
            }
        } catch (ignored: Exception) {
            // 解析失败时不提示更新
        }
        return result
    }

}
