/*
 * Reads device identifiers and state for callers such as TerminalId: CPU serial from
 * /proc/cpuinfo, manufacturer and model, IMEI, Android ID, Wi-Fi MAC and external storage state.
 * Each getter returns a non-null string fallback instead of throwing when data is missing. It also
 * forwards register, unregister and post calls to the default EventBus instance.
 */
package com.torlenor.sxgphone.common.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.telephony.TelephonyManager
import android.text.TextUtils
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader

/**
 * 类的介绍：设备信息
 */
object DeviceInfo {

    private val TAG = DeviceInfo::class.java.simpleName

    private val SENTINEL_CODE = "999"

    /**
     * 获取设备的 CPU 编号
     *
     * @return 设备CPU的Serial code
     */
    fun getCpuSerial(): String {
        // Returned when the output cannot be read, ends early, or no line among the first 99
        // contains "Serial".
        val noSerial = "0000000000000000"
        try {
            val output = "cat /proc/cpuinfo"
            val process = Runtime.getRuntime().exec(output)
            val reader = LineNumberReader(InputStreamReader(process.inputStream))
            for (i in 1..99) {
                val line = reader.readLine() ?: return noSerial
                if (line.indexOf("Serial", 0) > -1) {
                    // Takes the text after the first colon and trims it, so "Serial : 00ab" gives
                    // "00ab"; a line without a colon is returned whole, trimmed.
                    return line.substring(line.indexOf(":", 0) + 1, line.length).trim { it <= ' ' }
                }
            }
        } catch (e: IOException) {
        }

        return noSerial
    }

    /**
     * 机型信息，如: LGE Nexus 4
     *
     * @return 机型信息
     */
    fun getDeviceModel(): String {
        return if (!TextUtils.isEmpty(Build.MANUFACTURER)) Build.MANUFACTURER + " " + Build.MODEL else Build.MODEL
    }

    fun getImei(context: Context): String {
        val hm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var imei: String? = null
        try {
            // Without READ_PHONE_STATE the method returns an empty string and never calls
            // deviceId.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return ""
            }
            imei = hm.deviceId
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null deviceId or a caught exception also yields an empty string.
        return imei ?: ""
    }

    fun getAndroidId(context: Context): String {
        return Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * 获取WiFi的MAC地址，获取不到时返回空串
     *
     * @return
     */
    fun getMacAddress(context: Context): String {
        val info: WifiInfo?
        var macAddress: String? = null

        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        info = wifi.connectionInfo
        if (info != null) {
            macAddress = info.macAddress
        }
        // Empty when the Wi-Fi manager reports no connection info or a null address.
        return macAddress ?: ""
    }

    fun isSdCardMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun register(obj: Any) {
        // The !! throws if getDefault returns null; register and unregister should be called with
        // the same object.
        EventBus.getDefault()!!.register(obj)
    }

    fun unregister(obj: Any) {
        EventBus.getDefault()!!.unregister(obj)
    }

    fun post(obj: Any) {
        EventBus.getDefault()!!.post(obj)
    }
}
