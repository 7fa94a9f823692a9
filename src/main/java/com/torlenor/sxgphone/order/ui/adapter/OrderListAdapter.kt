/*
 * Shows orders as list rows. It keeps its own copy of the orders, which updateOrders replaces
 * before refreshing. Each row shows the name and refId, the presenter's status text, and a summary
 * of model, device, amount and creation time. Tapping a row uses presenter checks on the order's
 * stage to pick a screen, then opens it by route path with refId and an ifModifyVouchers flag.
 * Returnable orders load details through the presenter instead.
 */
package com.torlenor.sxgphone.order.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.order.R
import com.torlenor.sxgphone.order.mvp.OrderPresenter
import com.torlenor.sxgphone.order.pojo.OrderDetail

class OrderListAdapter(
    private val context: Context,
    private val orders: ArrayList<OrderDetail>,
    private var orderStatus: String,
    private val presenter: OrderPresenter
) : BaseAdapter() {
    /**
     * A copy, so clear in updateOrders never touches the caller's list.
     */
    private val items = ArrayList<OrderDetail>(orders)

    fun updateOrders(status: String, orders: List<OrderDetail>) {
        orderStatus = status
        items.clear()
        items.addAll(orders)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size
    override fun getItem(position: Int) = items[position]
    override fun getItemId(position: Int) = items[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A reused row gets all its texts and its click listener set again.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.order_listitem_order, parent, false)
        val order = items[position]
        view.findViewById<TextView>(R.id.order_item_name).text = "${order.customerName ?: ""}  ${order.refId}"
        view.findViewById<TextView>(R.id.order_item_status).text = presenter.getStatusText(order.status)
        view.findViewById<TextView>(R.id.order_item_info).text =
            "${order.phoneModel ?: ""} ${order.deviceName ?: ""}  ${order.loanAmount ?: ""}  ${order.createTime ?: ""}"
        view.setOnClickListener { open(order) }
        return view
    }

    private fun open(order: OrderDetail) {
        // Checks run top-down and the first match wins, so a returnable order never opens a screen
        // from here.
        when {
            presenter.isReturnable(order) -> presenter.loadOrderDetail(order.refId)
            presenter.isWaitRecordAudio(order) -> navigate("/order/customerNotification", order, false)
            presenter.isWaitUpload(order) -> navigate("/order/uploadVoucher", order, false)
            presenter.isWaitVerify(order) -> navigate("/order/uploadVoucher", order, true)
            else -> navigate("/order/orderDetail", order, false)
        }
    }

    private fun navigate(path: String, order: OrderDetail, modify: Boolean) {
        ARouter.getInstance().build(path).withString("refId", order.refId)
            .withBoolean("ifModifyVouchers", modify).navigation(context)
    }
}
