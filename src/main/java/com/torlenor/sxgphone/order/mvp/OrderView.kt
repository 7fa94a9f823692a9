package com.torlenor.sxgphone.order.mvp

import com.torlenor.sxgphone.order.pojo.OrderDetail

/**
 * 订单相关操作对应的View接口
 */
interface OrderView{

    //处理请求订单列表成功事件
    fun getOrderListFinish(total: Int, orderDetailList: List<OrderDetail>)

    //获取订单详情成功
    fun getOrderDetailSuccess(orderDetail: OrderDetail)

    //退货成功
    fun returnGoodsSuccess()

}
