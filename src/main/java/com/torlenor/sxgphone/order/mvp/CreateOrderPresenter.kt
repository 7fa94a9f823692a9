/*
 * Drives the create-or-edit order screen for a phone purchase. It loads meal packages and device
 * options, fills the view's pickers, checks the form, submits it, and then opens the QR code page.
 * The package list and device tree live in the shared OrderState singleton, so loadPackages must
 * finish before any picker or lookup method reads them. The device pickers form a three-level
 * cascade of group, brand and device, and each level is indexed by the positions chosen at the
 * level above. Submission runs the local checks, then creates or modifies the order depending on
 * whether the request already has a refId.
 */
package com.torlenor.sxgphone.order.mvp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.appconstants.RequestCodeConstants
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.widget.OptionItem
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.order.OrderState
import com.torlenor.sxgphone.order.R
import com.torlenor.sxgphone.order.network.OrderApi
import com.torlenor.sxgphone.order.network.OrderRetrofit
import com.torlenor.sxgphone.order.network.request.CreateOrderReq
import com.torlenor.sxgphone.order.network.response.GetMealTypesResponse
import com.torlenor.sxgphone.order.pojo.Device
import com.torlenor.sxgphone.order.pojo.DeviceInfo
import com.torlenor.sxgphone.order.pojo.OrderDetail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds no state of its own. mContext hosts toasts, network observers and navigation, and view
 * receives picker options and results.
 */
class CreateOrderPresenter(
    private val mContext: Activity,
    private val view: CreateOrderView
) {

    /**
     * Builds options keyed by packageCode and labelled by name. Both fields are force-unwrapped,
     * so a meal type missing either throws a NullPointerException.
     */
    private fun showMealPicker() {
        val optionList = ArrayList<OptionItem>()
        for (mealType in OrderState.instance.mealTypes) {
            val optionItem = OptionItem(mealType.packageCode!!, mealType.name!!)
            optionList.add(optionItem)
        }
        view.initMealPicker(optionList)
    }

    /**
     * Linear search of the cached meal types. A null or blank code returns null without searching,
     * and when codes repeat the first match wins.
     */
    fun findMealTypeByPackageCode(packageCode: String?): GetMealTypesResponse.MealTypeInfo? {
        if (!packageCode.isNullOrBlank()) {
            for (mealType in OrderState.instance.mealTypes) {
                if (mealType.packageCode == packageCode) {
                    return mealType
                }
            }
            return null
        }
        return null
    }

    /**
     * Chains two requests. The package list is fetched on the IO scheduler, DeviceOptionsMapper
     * caches it and swaps in the device options request, and only that second response reaches the
     * main-thread observer. The pickers are filled only from onSuccess, after both requests have
     * run.
     */
    @SuppressLint("CheckResult")
    fun loadPackages() {
        OrderRetrofit.service.getPackageList()
            .subscribeOn(Schedulers.io())
            .flatMap(DeviceOptionsMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResponseObserver(mContext){
                override fun onSuccess(response: BaseResponse<*>) {
                    // A result that is not a List falls back to an empty list. The generic cast is
                    // unchecked, so element types are not verified here.
                    OrderState.instance.devices = response.result as? List<DeviceInfo> ?: ArrayList()
                    // Meal types were already cached by DeviceOptionsMapper earlier in the chain,
                    // so both pickers can be built now.
                    showMealPicker()
                    showDeviceGroupPicker()
                }
            })
    }

    /**
     * Both value and label are the group type string, so picker positions, not values, map back to
     * OrderState.instance.devices.
     */
    fun showDeviceGroupPicker() {
        val optionList = ArrayList<OptionItem>()
        for (device in OrderState.instance.devices) {
            val optionItem = OptionItem(device.type, device.type)
            optionList.add(optionItem)
        }
        view.initDeviceGroupPicker(optionList)
    }

    /**
     * groupPosition must index OrderState.instance.devices; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    fun showDeviceBrandPicker(groupPosition: Int) {
        val optionList = ArrayList<OptionItem>()
        for (brandInfo in OrderState.instance.devices[groupPosition].brands) {
            val optionItem = OptionItem(brandInfo.brand, brandInfo.brand)
            optionList.add(optionItem)
        }
        view.initDeviceBrandPicker(optionList)
    }

    /**
     * The option value is the device id as text, and the label is its name. Both positions must be
     * valid indices in the current device tree.
     */
    fun showDevicePicker(groupPosition: Int, brandPosition: Int) {
        val optionList = ArrayList<OptionItem>()
        for (device in OrderState.instance.devices[groupPosition].brands[brandPosition].device) {
            val optionItem = OptionItem(device.id.toString(), device.name)
            optionList.add(optionItem)
        }
        view.initDevicePicker(optionList)
    }

    /**
     * Walks the group, brand and device levels and reports the indices of deviceId through
     * initDevicePickerPosition. For example, a match at devices[1].brands[0].device[2] reports (1,
     * 0, 2). If nothing matches, the view is not called.
     */
    fun locateDevicePosition(deviceId: Int) {
        for ((groupIndex, deviceGroup) in OrderState.instance.devices.withIndex()) {
            for ((brandIndex, deviceBrand) in deviceGroup.brands.withIndex()) {
                for ((deviceIndex, device) in deviceBrand.device.withIndex()) {
                    if (deviceId == device.id) {
                        view.initDevicePickerPosition(groupIndex, brandIndex, deviceIndex)
                        break
                    }
                }
            }
        }
    }

    /**
     * Checks run in a fixed order: the request, then the liveness flags, then the face image, then
     * the loan amount. A null or incomplete request returns silently; every later failed check
     * shows a toast and stops, so no request is sent.
     */
    @SuppressLint("CheckResult")
    fun submitOrder(
        isCheckFailure: Boolean,
        isFacePass: Boolean,
        createOrderReq: CreateOrderReq?,
        mealTypeInfo: GetMealTypesResponse.MealTypeInfo?,
        deviceInfo: Device?
    ) {
        createOrderReq ?: return
        if (!createOrderReq.isInfoComplete()) {
            return
        }
        if (isCheckFailure) {
            BaseApplication.app.showToast(BaseApplication.app.getString(R.string.create_order_str_not_meglive))
            return
        }
        if (!isFacePass) {
            BaseApplication.app.showToast(BaseApplication.app.getString(R.string.create_order_str_meglive_failure_submit))
            return
        }
        // Only a new order, with no refId, needs a captured face image file; edits of an existing
        // order skip this check.
        if (createOrderReq.refId.isNullOrBlank()) {
            if (createOrderReq.facepp == null || !createOrderReq.facepp!!.exists()) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.create_order_str_meglive_bestpic_null))
                return
            }
        }

        // Shared by the create and modify calls. On success, the result is read as the order's
        // refId and passed to the QR code page.
        val observer = object : BaseResponseObserver(mContext) {
            override fun onSuccess(response: BaseResponse<*>) {
                val refId = response.result as? String
                val params = mapOf("refId" to refId)
                BaseApplication.app.clearCache()
                val targetContext: Context = context
                val postcard = ARouter.getInstance().build("/order/icon_qrcode")
                // The map always has one entry, so the bundle is always attached, even when refId
                // is null.
                params.takeIf { it.isNotEmpty() }?.let { postcard.with(it.toBundle()) }
                // Close the current screen once the QR code page has opened
                postcard.navigation(targetContext, object : NavCallback() {
                    override fun onArrival(postcard: Postcard?) {
                        // Only an Activity can be finished, so for any other Context the form
                        // stays open under the QR code page.
                        if (targetContext is Activity) {
                            targetContext.finish()
                        }
                    }

                    override fun onFound(postcard: Postcard?) {
                    }

                    override fun onLost(postcard: Postcard?) {
                    }
                })
            }

            // Code "0002" goes to the view's existing-order notice instead of the default
            // handling. Any other non-null response goes to the base handler, and a null response
            // is dropped.
            override fun onFailure(response: BaseResponse<*>?) {
                if (response?.code == "0002") {
                    view.hasValidOrderNotice()
                } else if (response != null) {
                    super.onFailure(response)
                }
            }
        }

        // The loan check runs after the observer is built but before any request, so a rejected
        // amount sends nothing.
        if (!validateLoanAmount(mealTypeInfo, deviceInfo, createOrderReq.loanAmount, createOrderReq.commodityPrice)) {
            return
        }

        // A blank refId means a new order; otherwise the same request updates the order that refId
        // names.
        if (createOrderReq.refId.isNullOrBlank()) {
            OrderApi.createOrder(createOrderReq, observer)
        } else {
            OrderApi.modifyOrder(createOrderReq, observer)
        }
    }

    /**
     * Returns false after showing a toast for the first rule broken. For PACKAGE_TYPE_TIEXI, the
     * loan must lie between lowestSubsidy and the smaller of heigestSubsidy and the device market
     * price. For any other package, 80% of discountAmount must not exceed the market price. In
     * every case the loan must not exceed the commodity price.
     */
    private fun validateLoanAmount(
        mealTypeInfo: GetMealTypesResponse.MealTypeInfo?,
        deviceInfo: Device?,
        loanAmountStr: String?,
        commodityPriceStr: String?
    ): Boolean {
        val loanAmount = FormValidator.parseDoubleSafe(loanAmountStr)
        val marketPrice = FormValidator.parseDoubleSafe(deviceInfo?.marketPrice)
        if (mealTypeInfo?.type == NetInterfaceConstants.PACKAGE_TYPE_TIEXI) {
            val packageMaxAmount = FormValidator.parseDoubleSafe(mealTypeInfo.heigestSubsidy)
            // For example, heigestSubsidy "3000" and marketPrice "2500" give a cap of 2500, so a
            // loan of 2800 fails with the device-price message. With marketPrice "3500", the cap
            // is 3000 and the package message is shown.
            val maxAmount = minOf(packageMaxAmount, marketPrice)
            if (loanAmount > maxAmount) {
                // When both limits are equal, the device-price message is chosen.
                mContext.showToastById(if (maxAmount == marketPrice) {
                    R.string.order_str_loanamount_heigher_deviceamount
                } else {
                    R.string.order_str_loanamount_heigher_packageamount
                })
                return false
            }
            val packageMinAmount = mealTypeInfo.lowestSubsidy
            if (loanAmount < FormValidator.parseDoubleSafe(packageMinAmount)) {
                mContext.showToastById(R.string.order_str_loanamount_lower_packageamount)
                return false
            }
        } else {
            val packageLoanAmount = FormValidator.parseDoubleSafe(mealTypeInfo?.discountAmount)
            // For example, discountAmount "1000" gives 800, so a device priced 700 is rejected
            // while one priced 900 passes.
            if (packageLoanAmount * 0.8 > marketPrice) {
                mContext.showToastById(R.string.order_str_deviceamount_lower_discount)
                return false
            }
        }
        // This rule applies to both package kinds.
        if (loanAmount > FormValidator.parseDoubleSafe(commodityPriceStr)) {
            mContext.showToastById(R.string.order_str_loanamount_heigher_goods_price)
            return false
        }
        return true
    }

    /**
     * Fetches an existing order by refId. A result that is not an OrderDetail is ignored and the
     * view is left unchanged.
     */
    fun loadOrderDetail(refId: String) {
        OrderApi.getOrderDetail(refId, object : BaseResponseObserver(mContext) {
            override fun onSuccess(response: BaseResponse<*>) {
                val detail = response.result as? OrderDetail
                if (detail != null) {
                    view.initOrderInfo(detail)
                }
            }
        })
    }

    /**
     * Both the ID card number and image are required before the liveness screen opens. It is
     * started for a result under REQUEST_MEGLIVE, so the outcome returns to the hosting Activity.
     */
    fun startLiveness(cardNo: String?, cardImg: String?) {
        if (cardNo.isNullOrBlank() || cardImg.isNullOrBlank()) {
            BaseApplication.app.showToast(mContext.getString(R.string.create_order_str_idcardno_is_empty))
        } else {
            ARouter.getInstance().build("/faceid/liveness")
                .withString("idcardNo", cardNo)
                .withString("idcardImg", cardImg)
                .navigation(mContext, RequestCodeConstants.REQUEST_MEGLIVE)
        }
    }

    /**
     * Copies an existing order's fields into a fresh request, mapping customer-prefixed detail
     * fields onto request fields. With a null detail, no field is assigned, refId included, so
     * later submission takes the create path.
     */
    fun buildCreateOrderReq(orderDetail: OrderDetail?): CreateOrderReq {
        val createOrderReq = CreateOrderReq()
        if (orderDetail != null) {
            createOrderReq.refId = orderDetail.refId
            createOrderReq.customerName = orderDetail.customerName
            createOrderReq.certNo = orderDetail.customerCertNo
            createOrderReq.homeAddress = orderDetail.customerHomeAddress
            createOrderReq.gender = orderDetail.customerGender
            createOrderReq.nation = orderDetail.customerNation
            createOrderReq.customerPhone = orderDetail.customerPhone
            createOrderReq.bankAccount = orderDetail.customerBankAccount
            createOrderReq.bankName = orderDetail.customerBankName
            createOrderReq.bankCardType = orderDetail.bankCardType
            createOrderReq.deviceId = orderDetail.deviceId
            createOrderReq.deviceType = orderDetail.deviceType
            createOrderReq.deviceName = orderDetail.deviceName
            createOrderReq.commodityPrice = orderDetail.commodityPrice
            createOrderReq.phoneModel = orderDetail.phoneModel
            createOrderReq.loanAmount = orderDetail.loanAmount
            createOrderReq.fundPlanId = orderDetail.fundPlanId
        }
        return createOrderReq
    }

    /**
     * PACKAGE_TYPE_ZHIJIANG uses discountAmount directly. Otherwise, if only one of heigestSubsidy
     * and marketPrice is present, that one is returned. If both are present, the smaller is
     * returned as a Double string; for example, "3000" and "2500" give "2500.0". With neither
     * present, the result is marketPrice, which may be null or blank.
     */
    fun resolveMaxLoanAmount(mealTypeInfo: GetMealTypesResponse.MealTypeInfo?, deviceInfo: Device?): String? {
        return when {
            mealTypeInfo?.type == NetInterfaceConstants.PACKAGE_TYPE_ZHIJIANG -> {
                mealTypeInfo.discountAmount
            }
            mealTypeInfo?.heigestSubsidy.isNullOrBlank() -> {
                deviceInfo?.marketPrice
            }
            deviceInfo?.marketPrice.isNullOrBlank() -> {
                mealTypeInfo?.heigestSubsidy
            }
            else -> {
                minOf(FormValidator.parseDoubleSafe(mealTypeInfo?.heigestSubsidy),
                    FormValidator.parseDoubleSafe(deviceInfo?.marketPrice)).toString()
            }
        }
    }

}
