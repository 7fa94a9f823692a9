/*
 * Holds one row view for BaseRecyclerAdapter, forwards taps on the row to an
 * AdapterView.OnItemClickListener, and offers helpers that put text or an image into a child view.
 * A tap reports the RecyclerView adapter position when there is one, else the position getView
 * stored through setBoundPosition.
 */
package com.torlenor.sxgphone.common.ui.adapter

import android.support.annotation.IdRes
import android.support.annotation.Nullable
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.torlenor.sxgphone.common.util.GlideUtil

/**
 * @description 视图缓存
 *
 */
 open class SmartViewHolder : RecyclerView.ViewHolder, View.OnClickListener {

    /**
     * Stays -1 until getView sets it; onClick ignores it while it is -1.
     */
    private var boundPosition = -1

  private val listener : AdapterView.OnItemClickListener?

    internal constructor(itemView: View, @Nullable listener: AdapterView.OnItemClickListener?) : super(itemView) {
        itemView.setOnClickListener(this)
        this.listener = listener

        // Only rows with no background of their own get the theme's selectableItemBackground for
        // touch feedback.
        if (itemView.background == null) {
            var outValue = TypedValue()

            var context = itemView.context
            val theme = context.theme

            var top = itemView.paddingTop
            var bottom = itemView.paddingBottom
            var left = itemView.paddingLeft
            var right = itemView.paddingRight
            if (theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
                itemView.setBackgroundResource(outValue.resourceId)
            }
            // The saved padding is reapplied because setting a background resource can replace the
            // view's padding with the drawable's padding.
            itemView.setPadding(left, top, right, bottom)
        }

    }

    fun setBoundPosition(position: Int) {
        this.boundPosition = position
    }

    override fun onClick(v: View) {
        if (this.listener != null) {
            val adapterPosition = this.adapterPosition
            if (adapterPosition >= 0) {
                // The AdapterView argument is always null here, and with stable ids off getItemId
                // gives -1, so listeners should rely only on the view and position.
                this.listener!!.onItemClick(null, v, adapterPosition, this.getItemId())
            } else if (this.boundPosition > -1) {
                this.listener!!.onItemClick(null, v, this.boundPosition, this.getItemId())
            }
        }
    }

    fun findViewByIdOrSelf(resId: Int): View {
        // Id 0 targets the row view itself instead of a child.
        return if (resId == 0) this.itemView else itemView.findViewById(resId)
    }

    fun setText(@IdRes resId: Int, text: CharSequence?): SmartViewHolder {
        val view = findViewByIdOrSelf(resId)
        if (view is TextView) {
            view.text = text
        }
        return this
    }

    fun loadImage(resId: Int, url: String?) {
        val view = findViewByIdOrSelf(resId)
        if (view is ImageView) {
            // Image views that are invisible or gone are skipped, so nothing is loaded into them.
            if (view.visibility == View.VISIBLE) {
                GlideUtil.loadImage(url, view);
            }
        }
    }
}
