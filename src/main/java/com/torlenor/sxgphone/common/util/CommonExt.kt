/*
 * Kotlin extensions used across the app: RxJava threading, view and context shortcuts, toasts, and
 * ARouter navigation that first turns a parameter map into a Bundle.
 */
package com.torlenor.sxgphone.common.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

/**
 * Upstream work runs on the IO pool and results arrive on the main thread; ioToMain is the same
 * call.
 */
fun <T> Observable<T>.applySchedulers(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.ioToMain(): Observable<T> = applySchedulers()

fun View.setOnClick(action: (View) -> Unit) = setOnClickListener { action(it) }

fun Context.getDrawableCompat(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

/**
 * A null text gives an empty string rather than null.
 */
fun TextView.getTextString(): String = text?.toString() ?: ""

fun Context.showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun Context.showToastById(id: Int) = showToast(getString(id))

/**
 * Types are checked in order, so a String is stored as a string, not as a Serializable. A Double
 * falls through to putSerializable. A null value, or one that is neither Parcelable nor
 * Serializable, is skipped.
 */
fun Map<String, Any?>.toBundle(): Bundle = Bundle().also { b ->
    forEach { (key, value) ->
        when (value) {
            is String -> b.putString(key, value)
            is Int -> b.putInt(key, value)
            is Long -> b.putLong(key, value)
            is Boolean -> b.putBoolean(key, value)
            is Parcelable -> b.putParcelable(key, value)
            is Serializable -> b.putSerializable(key, value)
        }
    }
}

fun Context.toActivity(path: String, params: Map<String, Any?>) {
    ARouter.getInstance().build(path).with(params.toBundle()).navigation(this)
}

fun Activity.startActivityForResult(path: String, params: Map<String, Any?>, finishSelf: Boolean) {
    ARouter.getInstance().build(path).with(params.toBundle()).navigation(this, NavigationUtil.FinishOnArrivalCallback(this, finishSelf))
}
