/*
 * Extends ListView so that a footer carrying a notice text appears whenever the adapter is empty.
 * The footer is inflated once, takes its text from an XML attribute, and setAdapter hooks an
 * observer that removes or re-adds it on each data change.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import com.torlenor.sxgphone.common.R

class EmptyNoticeRecycleView @JvmOverloads constructor(
        private val mContext: Context,

        attrs: AttributeSet? = null) :
        ListView(mContext, attrs) {
    /**
     * Inflated without attaching to the list, so it appears only when added as a footer.
     */
    private val emptyFooter = LayoutInflater.from(mContext).inflate(R.layout.common_layout_listview_empty_footer, this, false)

    init {
        if (attrs != null) {
            val ta = mContext.obtainStyledAttributes(attrs, R.styleable.EmptyNoticeRecycleView);
            emptyFooter.findViewById<TextView>(R.id.empty_notice).text = ta.getString(R.styleable.EmptyNoticeRecycleView_empty_notice)
            ta.recycle()
        }
    }

    override fun setAdapter(adapter: ListAdapter) {
        super.setAdapter(adapter)
        // The check runs only when the adapter reports a change, not at the moment the adapter is
        // set.
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                super.onChanged()
                // Show the empty notice footer only while the adapter has no items
                removeFooterView(emptyFooter)
                // Removing the footer first and only then re-adding it keeps at most one copy in
                // the list.
                if (getAdapter().count == 0) {
                    addFooterView(emptyFooter)
                }
            }
        })
    }
}
