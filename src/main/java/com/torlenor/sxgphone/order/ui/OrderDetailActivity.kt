/*
 * Shows one order's details, fetched by the refId that routing supplies. initViews asks the
 * presenter to load the order and builds the protocol image grid. The result comes back through
 * getOrderDetailSuccess, which stores the order and fills the screen via showOrderDetail. That
 * step downloads the notice photo, fills the protocol grid and toggles the optional fields and the
 * return and cancel buttons. Presenter callbacks also handle a successful return request, and
 * onDestroy closes the return dialog.
 */
package com.torlenor.sxgphone.order.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.common.pojo.DataDto
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.LoadImgGridAdapter
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.ui.widget.GridViewForScrollView
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.order.R
import com.torlenor.sxgphone.order.mvp.OrderPresenter
import com.torlenor.sxgphone.order.mvp.OrderView
import com.torlenor.sxgphone.order.network.OrderStatusCode
import com.torlenor.sxgphone.order.pojo.OrderDetail
import java.io.File

@Route(path = "/order/orderDetail")
class OrderDetailActivity : BaseActivity(), OrderView {


    @Autowired(name= "refId")@JvmField
    var refId: String? = null

    private val enabled = true
    /**
     * Always true, since enabled is a constant val.
     */
    override fun shouldInjectRoutes(): Boolean {
        return enabled
    }

    private val presenter = OrderPresenter(this, this)

    /**
     * Null until the first getOrderDetailSuccess; the voucher click reads it to pick the photo to
     * show.
     */
    private var detail: OrderDetail? = null

    /**
     * Assigned in initViews, and showProtocols reads it, so it must be set before any order
     * detail is shown.
     */
    private lateinit var protocolAdapter: LoadImgGridAdapter

    /**
     * The same list object is handed to protocolAdapter, so it is changed in place rather than
     * replaced.
     */
    private val protocols: ArrayList<String> = ArrayList()
    override fun createContentView(viewGroup: ViewGroup): View {
        return LayoutInflater.from(this).inflate(R.layout.order_activity_orderdetail, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.orderdetail_str_title)
    }

    override fun initViews() {
        // With a null refId no load starts and the fields keep their layout defaults.
        refId?.let {
            presenter.loadOrderDetail(it)
        }
        protocolAdapter = LoadImgGridAdapter(this, protocols)
        findViewById<GridViewForScrollView>(R.id.gs_protocol_pics).adapter = protocolAdapter
        // Opens the notice photo in the image pager; false means this page stays open after
        // navigation.
        setOnClick(findViewById<ImageView>(R.id.iv_voucher_img)) {
            ARouter.getInstance().build("/comm/PagerImageActivity")
                .with(mapOf("imgids" to DataDto(arrayListOf(detail?.noticePhotoUrl ?: ""))).toBundle())
                .navigation(this, OrderDetailNavCallback(this, false))
        }


    }

    private fun showOrderDetail(order: OrderDetail) {
        loadNoticePhoto(order)
        showProtocols(order)
        val returnGoodsBtn = findViewById<Button>(R.id.return_goods)
        // The return-goods button is visible only when the presenter says the order was recently
        // audited.
        returnGoodsBtn.visibility = if (presenter.isRecentlyAudited(order)) View.VISIBLE else View.GONE
        returnGoodsBtn.setOnClickListener { presenter.showReturnDialog(order.refId) }
        // Masks the middle of the phone number: an 11-character number keeps its first 3 and last
        // 4 characters, with "****" in between. Numbers of 7 characters or fewer are not set at
        // all.
        if ((order.customerPhone?.length ?: 0) > 7) {
            findViewById<DetailPageTextView>(R.id.consumer_phone).setValue(order.customerPhone?.substring(0, 3) + "****" + order.customerPhone?.substring(7))
        }
        findViewById<DetailPageTextView>(R.id.consumer_name).setValue(order.customerName)
        findViewById<DetailPageTextView>(R.id.goods_type).setValue(order.deviceName)
        findViewById<DetailPageTextView>(R.id.goods_amount).setValue(order.loanAmount)
        findViewById<DetailPageTextView>(R.id.pay_instalments).setValue(order.fundPlanTerms)
        findViewById<DetailPageTextView>(R.id.order_no).setValue(order.refId)
        findViewById<DetailPageTextView>(R.id.create_time).setValue(order.createTime)
        val pay_every_month = findViewById<DetailPageTextView>(R.id.pay_every_month)
        // Monthly payment, audit time and return time are optional, so each row is hidden when its
        // value is null or blank.
        pay_every_month.visibility =if (order.payEveryMonth.isNullOrBlank()) View.GONE else View.VISIBLE
        pay_every_month.setValue(order.payEveryMonth)
        val audit_time = findViewById<DetailPageTextView>(R.id.audit_time)
        audit_time.visibility =if (order.auditTime.isNullOrBlank()) View.GONE else View.VISIBLE
        audit_time.setValue(order.auditTime)
        val return_goods_time = findViewById<DetailPageTextView>(R.id.return_goods_time)
        return_goods_time.visibility =if (order.returnTime.isNullOrBlank()) View.GONE else View.VISIBLE
        return_goods_time.setValue(order.returnTime)
        val status = order.status
        if (status.isNullOrBlank()) {
            findViewById<DetailPageTextView>(R.id.failure_reason).visibility = View.GONE
        } else {
            val failureReason = findViewById<DetailPageTextView>(R.id.failure_reason)
            // A failure reason is shown only for these four failure statuses, using the
            // presenter's text for the status; any other status hides the row.
            if (arrayOf(OrderStatusCode.CREDIT_VERIFY_FAILED, OrderStatusCode.GRANT_CREDIT_FAILED_OLD,
                    OrderStatusCode.VERIFY_FAILED, OrderStatusCode.ORDER_TIMEOUT).contains(status)) {
                failureReason.visibility = View.VISIBLE
                failureReason.setValue(presenter.getStatusText(status))
            } else {
                findViewById<DetailPageTextView>(R.id.failure_reason).visibility = View.GONE
            }
        }
        findViewById<Button>(R.id.cancel_order).apply {
            // Visibility follows presenter.canCancel, and a click asks the presenter to cancel
            // this order.
            visibility = if (presenter.canCancel(order)) View.VISIBLE else View.GONE
            setOnClick(this) {
                presenter.cancelOrder(order)
            }
        }
    }

    /**
     * The photo is downloaded first as a check. Only a non-null, non-empty file makes the image
     * view and its tip text visible. The image is then loaded from the bare noticePhotoUrl. If the
     * check fails, both views keep their layout visibility.
     */
    private fun loadNoticePhoto(order: OrderDetail) {
        //通知书
        if (!order.noticePhotoUrl.isNullOrBlank()) {
            GlideUtil.downloadImage(
                "https://service.example/rest/files/" + order.noticePhotoUrl,
                this,
                object : GlideUtil.DownLoadImgListener {
                    override fun handleResult(resultFile: File?) {
                        resultFile?.let {
                            if (resultFile.length() > 0) {
                                val imageView = findViewById<ImageView>(R.id.iv_voucher_img)
                                imageView.visibility = View.VISIBLE
                                if (imageView.visibility == View.VISIBLE) {
                                    GlideUtil.loadImage(
                                        order.noticePhotoUrl,
                                        imageView
                                    )
                                }
                                // The tip text copies the image view's visibility so the two
                                // appear together.
                                findViewById<TextView>(R.id.tv_voucher_tips).visibility =
                                    findViewById<ImageView>(R.id.iv_voucher_img).visibility
                            }
                        }
                    }
                })
        }
    }

    private fun showProtocols(detail: OrderDetail) {
        val newProtocols = detail.protocols
        if (newProtocols != null && newProtocols.isNotEmpty()) {
            //隐私协议
            findViewById<TextView>(R.id.tv_protocol_tips).visibility = View.VISIBLE
            findViewById<GridViewForScrollView>(R.id.gs_protocol_pics).visibility = View.VISIBLE
            // Clearing before addAll keeps a repeated load from piling duplicate pictures into the
            // shared list.
            protocols.clear()
            protocols.addAll(newProtocols)
            protocolAdapter.replaceItems(protocols)
        } else {
            findViewById<TextView>(R.id.tv_protocol_tips).visibility = View.GONE
            findViewById<GridViewForScrollView>(R.id.gs_protocol_pics).visibility = View.GONE
        }
        //滚动到顶部显示
        findViewById<ScrollView>(R.id.scrollview_orderdetail).post {
            findViewById<ScrollView>(R.id.scrollview_orderdetail).fullScroll(
                ScrollView.FOCUS_UP
            )
        }
    }

    override fun getOrderListFinish(count: Int, orderList: List<OrderDetail>) {

    }

    override fun getOrderDetailSuccess(detail: OrderDetail) {
        // Stored before rendering so the voucher click can use the latest order.
        this.detail = detail
        showOrderDetail(detail)

    }

    override fun returnGoodsSuccess() {
        findViewById<Button>(R.id.return_goods).apply {
            // Disabling the button and changing its label stops a second return request for the
            // same order.
            isEnabled = false
            setText(R.string.orderdetail_str_apply_return_success)
        }
    }

    /**
     * Closes any return dialog the presenter is showing before the activity is torn down.
     */
    override fun onDestroy() {
        presenter.dismissReturnDialog()
        super.onDestroy()
    }

}
