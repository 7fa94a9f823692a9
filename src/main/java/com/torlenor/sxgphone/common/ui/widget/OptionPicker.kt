/*
 * A single-column wheel picker over OptionItem values. The constructor copies each item's value
 * into a parallel text list. It can also prepend a blank item, shown with the cancel string.
 * makeCenterView builds the wheel and a label row. The wheel listener records the chosen item and
 * index, which onSubmit passes to the registered listener.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.qqtheme.framework.widget.WheelView
import com.torlenor.sxgphone.common.R

class OptionPicker(
    activity: Activity,
    val options: MutableList<OptionItem>,
    isNeedCancel: Boolean
) : cn.qqtheme.framework.picker.WheelPicker(activity) {

    private var label = ""
    private var selectedOption: OptionItem? = null
    /**
     * Starts at 0, so the first entry is preselected; -1 is the only value for which
     * makeCenterView sets the items without a preselection.
     */
    private var selectedIndex = 0
    /**
     * Kept index-aligned with options, so an index reported by the wheel maps to the same
     * OptionItem.
     */
    private val optionTexts = ArrayList<String>()
    private var optionPickListener: OnOptionPickListener? = null
    

    init {
        for (option in options) {
            optionTexts.add(option.getValue())
        }
        if (isNeedCancel) {
            // Inserting at 0 in both lists keeps them aligned; for example, options [A, B] become
            // ["", A, B] with texts [cancel, A, B], so index 0 picks the blank item.
            options.add(0, OptionItem("", ""))
            optionTexts.add(0, activity.getString(R.string.cancel))
        }
    }

    fun setOnOptionPickListener(listener: OnOptionPickListener) {
        optionPickListener = listener
    }

    override fun makeCenterView(): View {
        // With isNeedCancel the list always holds at least the blank item, so this throws only for
        // an empty list without cancel.
        if (options.isEmpty()) {
            throw IllegalArgumentException("please initial options at first, can't be empty")
        }
        val ll = LinearLayout(activity)
        val wvWheelView = WheelView(activity)
        val llLayout = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ll.orientation = LinearLayout.HORIZONTAL
        ll.gravity = Gravity.CENTER
        wvWheelView.layoutParams = llLayout
        // Text size, colors, line, and offset come from the WheelPicker base configuration.
        wvWheelView.textSize = textSize
        wvWheelView.setTextColor(textColorNormal, textColorFocus)
        wvWheelView.setLineVisible(lineVisible)
        wvWheelView.lineColor = lineColor
        wvWheelView.offset = offset
        ll.addView(wvWheelView)

        val label_layout = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tvLabel = TextView(activity)
        tvLabel.layoutParams = label_layout
        tvLabel.setTextColor(textColorFocus)
        tvLabel.textSize = textSize.toFloat()
        ll.addView(tvLabel)

        if (!TextUtils.isEmpty(label)) {
            tvLabel.text = label
        }
        // The label appears only if set; otherwise the TextView stays empty but still takes part
        // in the row.
        if (selectedIndex == -1) {
            wvWheelView.setItems(optionTexts)
        } else {
            wvWheelView.setItems(optionTexts, selectedIndex)
        }
        wvWheelView.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(isUserScroll: Boolean, idx: Int, item: String?) {
                // idx indexes options directly, because optionTexts was built in the same order.
                selectedOption = options[idx]
                selectedIndex = idx
            }
        })
        return ll
    }

    /**
     * Until the wheel listener has reported a choice, the preselected entry at selectedIndex is
     * reported.
     */
    override fun onSubmit() {
        optionPickListener?.onOptionPicked(selectedOption ?: options.getOrNull(selectedIndex), selectedIndex)
    }

    interface OnOptionPickListener {
        fun onOptionPicked(optionPicked: OptionItem?, position: Int)
    }

}
