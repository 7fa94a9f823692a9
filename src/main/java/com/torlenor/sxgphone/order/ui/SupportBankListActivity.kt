/*
 * Shows the bundled image of supported banks in a large-image view.
 */
package com.torlenor.sxgphone.order.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.order.R
import kotlinx.android.synthetic.main.order_activity_banklist.*

@Route(path = "/order/supportBanks")
class SupportBankListActivity : BaseActivity() {
    override fun createContentView(viewGroup: ViewGroup): View {
        return LayoutInflater.from(this).inflate(R.layout.order_activity_banklist, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.create_order_str_support_bank_title)
    }

    override fun initData() {
        // The view gets a decoder factory over the asset stream instead of a decoded bitmap; if
        // the asset is missing, open throws an IOException during initData.
        banklist_img.setImage(InputStreamBitmapDecoderFactory(assets.open("order_icon_banklist.png")))
    }
}
