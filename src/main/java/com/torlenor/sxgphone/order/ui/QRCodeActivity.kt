/*
 * Shows a QR code built from the refId route argument, with an order-list button that closes this
 * screen and opens the order list. The refId arrives through ARouter injection and is encoded into
 * a square bitmap.
 */
package com.torlenor.sxgphone.order.ui

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.zxing.WriterException
import com.google.zxing.encoding.EncodingHandler
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.order.R
import kotlinx.android.synthetic.main.order_activity_qrcode.*

@Route(path = "/order/icon_qrcode")
class QRCodeActivity : BaseActivity(), View.OnClickListener {

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.order_activity_qrcode, viewGroup)
    }

    @JvmField
    @Autowired(name = "refId")
    var refId: String? = null

    override fun initTitle() {
        titleBar.setTitle(R.string.qrcode_str_title)
    }

    override fun initData() {
        order_list.setOnClickListener(this)
        // Injection fills refId from the "refId" extra; it has to run before the encoding below,
        // or refId is still null there.
        ARouter.getInstance().inject(this)

        try {
            // The 480 is the bitmap size in pixels; if encoding fails with a WriterException, the
            // trace is printed and the image view stays empty.
            val bitmap = EncodingHandler.createQRCode(refId, 480)
            qrcode!!.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.order_list -> {
                // The activity is finished before navigating, and the callback also finishes it
                // when the order list arrives.
                finish()
                ARouter.getInstance().build("/order/orderlist").navigation(this, QRCodeFinishCallback(this, true))
            }
        }
    }
}
