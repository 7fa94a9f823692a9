/*
 * Reads an asset as UTF-8 text and returns its lines with a newline after each one. On any
 * exception it logs the error and returns an empty string.
 */
package com.torlenor.sxgphone.common.util

import android.content.Context
import cn.qqtheme.framework.util.LogUtils
import java.io.BufferedReader
import java.io.InputStreamReader

object AssetTextReader {
    fun readAssetAsText(context: Context, assetPath: String): String {
        LogUtils.debug("read assets file as text: $assetPath")
        var text = ""
        try {
            val sb = StringBuilder()
            val `is` = context.assets.open(assetPath)
            val reader = BufferedReader(InputStreamReader(`is`, "utf-8"))
            // Lines are collected only while ready() reports buffered input, and a null line is
            // skipped rather than ending the loop.
            while (reader.ready()) {
                val line = reader.readLine()
                if (line != null) {
                    sb.append(line).append("\n")
                }
            }
            reader.close()
            `is`.close()
            text = sb.toString()
        } catch (e: Exception) {
            LogUtils.error(e)
        }

        return text
    }
}
