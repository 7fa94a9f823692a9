/*
 * Top-level functions that hand each call to an extension function on their first argument or to
 * ContextCompat, so code without extension syntax can open a page by path with parameters, set
 * click actions, read a TextView's text, show toasts, resolve colours and drawables, and turn a
 * map into a Bundle.
 */
package com.torlenor.sxgphone.common.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

fun navPage(context: Context, path: String, params: Map<String, Any>) = context.toActivity(path, params)

fun setOnClick(view: View, action: (View) -> Unit) = view.setOnClick(action)

fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)

fun getTextString(tv: TextView): String = tv.getTextString()

fun showToast(context: Context, msg: String) = context.showToast(msg)

fun showToastById(context: Context, @StringRes id: Int) = context.showToastById(id)

fun toBundle(map: Map<String, Any?>): Bundle = map.toBundle()
