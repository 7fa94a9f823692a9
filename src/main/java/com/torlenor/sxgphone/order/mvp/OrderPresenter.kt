/*
 * Presents the order screens: it loads order pages and order details through OrderApi, maps status
 * codes to display strings, and decides which actions the signed-in clerk may take on an order.
 * Network results arrive in BaseResponseObserver callbacks and are handed to the optional
 * OrderView. Every action check first requires that the order's clerkCode matches the current
 * user's. A single CommonDialog is built lazily and shared across calls to ask before requesting a
 * return for the order named in returnRefId.
 */
package com.torlenor.sxgphone.order.mvp

import android.content.Context
import android.view.View
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.CommonDialog
import com.torlenor.sxgphone.order.R
import com.torlenor.sxgphone.order.network.OrderApi
import com.torlenor.sxgphone.order.network.OrderStatusCode
import com.torlenor.sxgphone.order.network.request.ApplyReturnReq
import com.torlenor.sxgphone.order.pojo.OrderDetail
import java.util.Date

class OrderPresenter(private val context: Context) {

    /**
     * Null when built through the primary constructor, in which case the list, detail and return
     * callbacks still run but nothing is reported.
     */
    private var orderView: OrderView? = null

    /**
     * Created on the first showReturnDialog call and kept for the presenter's lifetime.
     */
    private var dialog: CommonDialog? = null

    /** The order the return dialog was last shown for, which its reused button returns. */
    private var returnRefId = ""

    constructor(context: Context, orderView: OrderView) : this(context) {
        this.orderView = orderView
    }

    /**
     * A lastRecordId of 0 or less replaces the list's contents, and any higher one appends to it.
     * Clearing waits for the response, so the old rows stay until new ones arrive.
     */
    fun queryOrders(queryState: String, lastRecordId: Int, orderList: MutableList<OrderDetail>
    ) {
        // Pages by record id rather than page number, fetching at most DEFAULT_QUERY_PAGE_SIZE
        // rows after lastRecordId.
        OrderApi.getOrderList(queryState, lastRecordId, NetInterfaceConstants.DEFAULT_QUERY_PAGE_SIZE,
                object : BaseResponseObserver(context) {
                    override fun onSuccess(response: BaseResponse<*>) {
                        // A result that is not a List becomes null, so the first page still clears
                        // the list and the view is told zero rows arrived.
                        val result = response.result as? List<OrderDetail>
                        if (lastRecordId <= 0)
                            orderList.clear()
                        result?.let {
                            orderList.addAll(it)
                        }
                        // Reports this page's row count, not the total: 20 new rows appended to 40
                        // existing ones reports 20 with a 60-row list.
                        orderView?.getOrderListFinish(result?.size ?: 0, orderList)

                    }
                })
    }


    /**
     * Null and unrecognised codes both give an empty string.
     */
    fun getStatusText(statusCode: String?): String {
        if (statusCode == null)
            return ""
        return when (statusCode) {
            OrderStatusCode.WAIT_CUSTOMER_SUPPLYINFO -> BaseApplication.app.getString(R.string.order_list_str_supply_customer_info)
            OrderStatusCode.WAIT_CUSTOMER_CERTAIN_PLAN -> BaseApplication.app.getString(R.string.order_list_str_wait_customer_handle)
            // Both verifying codes share one label, as CREDIT_VERIFY_FAILED and
            // GRANT_CREDIT_FAILED_OLD share another below.
            OrderStatusCode.YUNREN_VERIFYING, OrderStatusCode.HAIER_VERIFYING -> BaseApplication.app.getString(R.string.order_list_str_is_verifying)
            OrderStatusCode.WAIT_VERIFY -> BaseApplication.app.getString(R.string.order_list_str_status_wait_verify)
            OrderStatusCode.WAIT_CUSTOMER_SIGN -> BaseApplication.app.getString(R.string.order_list_str_wait_sign)
            OrderStatusCode.WAIT_CUSTOMER_AUDIORECORD -> BaseApplication.app.getString(R.string.order_list_str_wait_customer_recordaudio)
            OrderStatusCode.WAIT_CERTAIN_TRANS -> BaseApplication.app.getString(R.string.order_list_str_wait_certain_trans)
            OrderStatusCode.WAIT_UPLOAD_CERTIFICATE -> BaseApplication.app.getString(R.string.order_list_str_wait_upload)
            OrderStatusCode.HAS_LOAN_AMOUNT -> BaseApplication.app.getString(R.string.order_list_str_status_has_loan_amount)
            OrderStatusCode.YUNREN_HAS_VERIFYED -> BaseApplication.app.getString(R.string.order_list_str_makeloans)
            OrderStatusCode.CUSTOMER_IS_PAYING -> BaseApplication.app.getString(R.string.order_list_str_customer_is_paying)
            OrderStatusCode.WAIT_CUSTOMER_CERTAIN_RETURN -> BaseApplication.app.getString(R.string.order_list_str_customer_certain_return)
            OrderStatusCode.COMPLETE_REGISTER_RETURN -> BaseApplication.app.getString(R.string.order_list_str_customer_complete_register_return)
            OrderStatusCode.VERIFY_SUCCESS -> BaseApplication.app.getString(R.string.order_list_str_verify_success)
            OrderStatusCode.GRANT_CREDIT_FAILED -> BaseApplication.app.getString(R.string.order_list_str_failure_grant_credit)
            OrderStatusCode.VERIFY_FAILED -> BaseApplication.app.getString(R.string.order_list_str_verify_failed)
            OrderStatusCode.CREDIT_VERIFY_FAILED -> BaseApplication.app.getString(R.string.order_list_str_failure_verify)
            OrderStatusCode.GRANT_CREDIT_FAILED_OLD -> BaseApplication.app.getString(R.string.order_list_str_failure_verify)
            OrderStatusCode.VERIFY_OUTTIME -> BaseApplication.app.getString(R.string.order_list_str_verify_outtime)
            OrderStatusCode.ORDER_TIMEOUT -> BaseApplication.app.getString(R.string.order_list_str_status_order_timeout)
            else -> ""
        }
    }

    /**
     * True only for the current clerk's orders that are waiting for the customer's audio
     * recording.
     */
    fun isWaitRecordAudio(order: OrderDetail): Boolean {
        if (!isCurrentClerk(order.clerkCode))
            return false

        return OrderStatusCode.WAIT_CUSTOMER_AUDIORECORD == order.status
    }

    /**
     * Needs userInfo to be set before any action check, since the !! throws when it is null.
     */
    private fun isCurrentClerk(clerkCode: String?): Boolean {
        return BaseApplication.app.userInfo!!.clerkCode == clerkCode
    }

    fun isWaitUpload(order: OrderDetail): Boolean {
        if (!isCurrentClerk(order.clerkCode))
            return false

        return OrderStatusCode.WAIT_UPLOAD_CERTIFICATE == order.status
    }

    fun isWaitVerify(order: OrderDetail): Boolean {
        if (!isCurrentClerk(order.clerkCode))
            return false

        return OrderStatusCode.WAIT_VERIFY == order.status
    }

    /**
     * A null order, another clerk's order or any status outside these six gives false.
     */
    fun isReturnable(order: OrderDetail?): Boolean {
        if (order == null || !isCurrentClerk(order.clerkCode))
            return false

        return arrayOf(OrderStatusCode.WAIT_CERTAIN_TRANS,
                OrderStatusCode.WAIT_CUSTOMER_SUPPLYINFO,
                OrderStatusCode.WAIT_CUSTOMER_SIGN,
                OrderStatusCode.WAIT_CUSTOMER_CERTAIN_PLAN,
                OrderStatusCode.VERIFY_OUTTIME,
                OrderStatusCode.GRANT_CREDIT_FAILED)
                .contains(order.status)
    }

    /**
     * Only verified or loan statuses count, and an unparseable auditTime gives false.
     */
    fun isRecentlyAudited(order: OrderDetail?): Boolean {
        if (order == null || order.auditTime.isNullOrBlank() || !isCurrentClerk(order.clerkCode))
            return false
        // elapsed time since the audit, measured in hours
        return (arrayOf(OrderStatusCode.VERIFY_SUCCESS,
                OrderStatusCode.HAS_LOAN_AMOUNT,
                OrderStatusCode.YUNREN_HAS_VERIFYED)
                .contains(order.status))
                && (cn.qqtheme.framework.util.DateUtils.parseDate(order.auditTime)
                ?.let { (Date().time - it.time) / 3.6E6f <= 1440 } ?: false)
    }

    fun canCancel(order: OrderDetail): Boolean {
        return false
    }

    /**
     * Success shows a toast and closes the screen only when the context is a BaseActivity; any
     * other context just gets the toast.
     */
    fun cancelOrder(order: OrderDetail) {
        OrderApi.cancelOrder(order.refId, object : BaseResponseObserver(context) {
            override fun onSuccess(response: BaseResponse<*>) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.orderdetail_str_has_cancel_order))
                if (context is BaseActivity)
                    (context as BaseActivity).finish()
            }
        })
    }

    fun loadOrderDetail(refId: String) {
        OrderApi.getOrderDetail(refId, object : BaseResponseObserver(context) {
            override fun onSuccess(response: BaseResponse<*>) {
                val detail = response.result as? OrderDetail
                // The view is told only when the result really is an OrderDetail.
                if (detail != null && orderView != null) {
                    orderView?.getOrderDetailSuccess(detail)
                }
            }
        })
    }

    /**
     * The dialog is built on the first call and reused on later ones, for the order of the latest call.
     */
    fun showReturnDialog(refId: String) {
        // Stored before the null check so that a dialog built on an earlier call returns this
        // order, not the first one.
        returnRefId = refId
        if (dialog == null) {
            dialog = CommonDialog(context).apply {
                setMessage(BaseApplication.app.getString(R.string.orderdetail_str_return_query))
                setPositiveButton(BaseApplication.app.getString(R.string.certain), View.OnClickListener {
                    // Closes the dialog before the request starts, so the outcome is reported
                    // through the observer and the view, not the dialog.
                    if (dialog != null && dialog!!.isShowing)
                        dialog!!.cancel()
                    // Qualified because inside apply the receiver is the CommonDialog, not the
                    // presenter.
                    OrderApi.applyReturn(ApplyReturnReq(returnRefId), object : BaseResponseObserver(this@OrderPresenter.context) {
                        override fun onSuccess(response: BaseResponse<*>) {
                            orderView?.returnGoodsSuccess()
                        }
                    })
                })
                addCancelButton()
            }
        }
        // Shown on every call, whether just built or reused.
        dialog!!.show()
    }

    fun dismissReturnDialog() {
        // Cancels without clearing the field, so the next showReturnDialog reuses the same
        // instance.
        dialog?.cancel()
    }

}
