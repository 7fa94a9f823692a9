/*
 * Wraps SharedPreferences access for the private "config" file, plus named files with an optional
 * change listener.
 */
package com.torlenor.sxgphone.common.util

import android.content.Context
import android.content.SharedPreferences
import android.support.v4.content.SharedPreferencesCompat

object PrefsUtil {

    fun getSP(context: Context): SharedPreferences =
        context.getSharedPreferences("config", Context.MODE_PRIVATE)

    /**
     * 读取prefs文件取值
     *
     * @param file     文件名称
     * @param listener OnSharedPreferenceChange listener
     */
    fun getPrefsWithListener(context: Context, file: String, listener: SharedPreferences.OnSharedPreferenceChangeListener?): SharedPreferences {
        val prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE)
        if (listener != null) {
            // The listener stays registered on the returned prefs, and nothing here unregisters
            // it.
            prefs.registerOnSharedPreferenceChangeListener(listener)
        }
        return prefs
    }

    /**
     * 取值数据
     */
    fun getString(context: Context, key: String, defaultValue: String): String {
        // Returns defaultValue when the key is missing.
        return getSP(context).getString(key, defaultValue)
    }

    /**
     * 存入数据
     * 必须要显示的调用commit()或者apply()方法，如果你没有的话，数据是永远不会被存入的
     */
    fun putValue(context: Context, key: String, value: Any): Unit {
        val prefs = getSP(context)
        val editor = prefs.edit()
        // Types outside these five are ignored, yet the empty edit is still committed.
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
        }
        // commit writes synchronously on the calling thread.
        editor.commit()
    }

    /**
     * 移除指定值
     */
    fun remove(context: Context, key: String) {
        val prefs = getSP(context)
        // The removal is applied asynchronously, unlike putValue's synchronous commit.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(prefs.edit().remove(key))
    }
}
