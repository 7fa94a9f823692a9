/*
 * Callback that hands the view the options, possibly null, for a bank picker.
 */
package com.torlenor.sxgphone.store.mvp

import com.torlenor.sxgphone.common.ui.widget.OptionItem

/**
 * 创建门店页面View接口
 */
interface CreateStoreView {

    fun initBankPicker(pickerList: MutableList<OptionItem>?)

}
