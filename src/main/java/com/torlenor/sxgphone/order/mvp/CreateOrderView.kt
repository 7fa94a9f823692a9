package com.torlenor.sxgphone.order.mvp

import com.torlenor.sxgphone.common.ui.widget.OptionItem
import com.torlenor.sxgphone.order.pojo.OrderDetail
import java.io.File

/**
 * 创建订单页面的相关接口
 */
interface CreateOrderView{

    //初始化机型组的选择器
    fun initDeviceGroupPicker(devicePackageGroupOptionItems: List<OptionItem>)

    //初始化机型品牌的选择器
    fun initDeviceBrandPicker(devicePackageBrandOptionItems: List<OptionItem>)

    //初始化机型的选择器
    fun initDevicePicker(devicePackageOptionItems: List<OptionItem>)

    //设置前面三个机型选择下拉的初始位置
    fun initDevicePickerPosition(groupPosition:Int,brandPosition:Int,devicePosition:Int)

    //初始化套餐的选择器
    fun initMealPicker(mealOptionItems: List<OptionItem>)

    //存在未完成的订单通知
    fun hasValidOrderNotice()

    //初始化订单信息
    fun initOrderInfo(orderDetail: OrderDetail)

    //处理MegLive拍照结果
    fun handleMegLiveResult(success:Boolean,saveFile:File?)

}
