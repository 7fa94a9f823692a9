/*
 * Option pick listener whose callback is empty, so any picked item and index are ignored.
 */
package com.torlenor.sxgphone.ui

import com.torlenor.sxgphone.common.ui.widget.OptionItem
import com.torlenor.sxgphone.common.ui.widget.OptionPicker

class MainActivityOptionPickListener : OptionPicker.OnOptionPickListener {
    override fun onOptionPicked(item: OptionItem?, index: Int) {
    }

}
