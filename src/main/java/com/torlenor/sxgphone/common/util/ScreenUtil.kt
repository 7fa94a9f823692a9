/*
 * Reads pixel sizes from the display metrics; getScreenSize returns width, then height.
 */
package com.torlenor.sxgphone.common.util

import android.content.Context

object ScreenUtil {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenSize(context: Context): IntArray =
            context.resources.displayMetrics.let { intArrayOf(it.widthPixels, it.heightPixels) }
}
