/*
 * Shows a screen where the user picks a package from a list loaded from the server, enters a loan
 * amount and gets a calculated breakdown of title/value rows; a button then opens order creation
 * with the chosen package code. When initData runs, loadMealTypes starts the package request, and
 * its success handler builds the OptionPicker. onOptionPicked then fills packageCode, packageType
 * and the display fields, which the calculate and apply buttons read. mealTypes must keep the same
 * order as the picker options, because picks are matched back to it by position.
 */
package com.torlenor.sxgphone.order.ui

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.BaseRecyclerAdapter
import com.torlenor.sxgphone.common.ui.adapter.SmartViewHolder
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.ui.widget.OptionItem
import com.torlenor.sxgphone.common.ui.widget.OptionPicker
import com.torlenor.sxgphone.common.util.KeyboardUtils
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.order.OrderState
import com.torlenor.sxgphone.order.R
import com.torlenor.sxgphone.order.network.OrderApi
import com.torlenor.sxgphone.order.network.request.PackageCalculateReq
import com.torlenor.sxgphone.order.network.response.GetMealTypesResponse.MealTypeInfo
import com.torlenor.sxgphone.order.pojo.BuyPlanInfo
import kotlinx.android.synthetic.main.order_activity_planpreview.*
import java.util.concurrent.TimeUnit

@Route(path = "/order/planPreview")
class PlanPreviewActivity : BaseActivity(), OptionPicker.OnOptionPickListener {

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.order_activity_planpreview, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.planpreview_str_title)
    }

    /**
     * Empty until the user picks a package; calculate refuses to run while it is blank, and the
     * apply button passes whatever value it holds.
     */
    private var packageCode: String = ""
    private var packageType: String = ""

    /**
     * Assigned in initData; only the calculate callback uses it, and that callback cannot run
     * before the assignment.
     */
    private lateinit var resultAdapter: BaseRecyclerAdapter<BuyPlanInfo.Data>

    private val resultList = arrayListOf<BuyPlanInfo.Data>()

    /**
     * Records which field opened the picker; onOptionPicked only acts when this equals package_tc.
     */
    private var pickerTargetId:Int = 0

    /**
     * Stays null until the package list loads with at least one entry.
     */
    private var picker: OptionPicker? = null

    /**
     * Filled from the same list as the picker options, so a picker position indexes straight into
     * it.
     */
    private var mealTypes = arrayListOf<MealTypeInfo>()

    override fun initData() {
        loadMealTypes()

        // The row layout's root view must be a DetailPageTextView, since each itemView is cast to
        // one; null items are left unbound.
        resultAdapter = object : BaseRecyclerAdapter<BuyPlanInfo.Data>(resultList, R.layout.order_listitem_calculate_result) {
            override fun bindItem(holder: SmartViewHolder, item: BuyPlanInfo.Data?, position: Int) {
                val dpt = holder.itemView as DetailPageTextView
                if (item!=null) {
                    dpt.setLabel(item.title)
                    dpt.setValue(item.value)
                }
            }

        }

        result_listview.adapter = resultAdapter

        // throttleFirst drops taps within 2 seconds of a handled tap, so a double tap opens order
        // creation only once.
        RxView.clicks(btn_goapply)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    val params = mapOf("planpreselectedpackagecodeid" to packageCode)
                    val postcard = ARouter.getInstance().build("/order/createOrder")
                    if (params.isNotEmpty()) {
                        postcard.with(params.toBundle())
                    }
                    // The callback finishes this activity once the create-order screen arrives, so
                    // going back from there skips this screen.
                    postcard.navigation(this, PlanPreviewFinishCallback(this,true))
                }

        package_tc.setOnClick {
            pickerTargetId = R.id.package_tc
            // A null picker and a picker with no options both give the same "no meal type" toast.
            picker?.let {
                if (it.options.isEmpty()) {
                    showToastById(this, R.string.create_order_str_plnpreview_nomealType)
                } else {
                    it.show()
                }
            }?:showToastById(this, R.string.create_order_str_plnpreview_nomealType)
        }

        btn_calculate.setOnClick {
            if (packageCode.isBlank()){
                showToastById(this, R.string.create_order_str_plnpreview_package_notpick)
            } else {
                // getValues may return null or a blank string; both are refused before any request
                // is built.
                val loanAmount = commed_amount.getValues()
                if (loanAmount.isNullOrBlank()) {
                    showToastById(this, R.string.create_order_str_plnpreview_loanamount_isnull)
                } else {
                    KeyboardUtils.hideKeyboard(this)
                    val req = PackageCalculateReq(packageCode, commed_amount.getValues()!!)
                    OrderApi.calculatePackage(req, object : BaseResponseObserver(this) {
                        override fun onSuccess(response: BaseResponse<*>) {
                            // Rows are replaced only by a non-empty list; a null, empty or
                            // non-list result keeps the rows from the previous calculation on
                            // screen.
                            response.result?.let {
                                if (it is List<*> && it.isNotEmpty()) {
                                    resultList.clear()
                                    @Suppress("UNCHECKED_CAST")
                                    resultList.addAll(it as List<BuyPlanInfo.Data>)
                                    resultAdapter.replaceItems(resultList)
                                }
                            }
                        }
                    })
                }
            }

        }

    }

    /**
     * Requests the package list, stores it in OrderState, and turns each entry into a key/label
     * option for the picker.
     */
    private fun loadMealTypes() {
        OrderApi.getPackageList(object : BaseResponseObserver(this) {
            override fun onSuccess(response: BaseResponse<*>) {
                val dataList = mutableListOf<MealTypeInfo>()

                response.result?.let {
                    if (it is List<*>) {
                        @Suppress("UNCHECKED_CAST")
                        val data = it as List<MealTypeInfo>
                        dataList.addAll(data)
                        OrderState.getInstance().mealTypes = data
                    }
                }

                val pickerDatas = mutableListOf<OptionItem>().apply {
                    dataList.forEach {
                        // Every entry needs a non-null packageCode and name, because a null in
                        // either throws here.
                        add(OptionItem(it.packageCode!!, it.name!!))
                    }
                }

                // 创建选择器
                buildOptionPicker(dataList, pickerDatas)
            }
        })

    }

    private fun buildOptionPicker(dataList: MutableList<MealTypeInfo>, pickerDatas: MutableList<OptionItem>) {
        // With an empty list, mealTypes and picker are left unchanged, so on the first load picker
        // stays null.
        if (pickerDatas.isNotEmpty()) {
            mealTypes.clear()
            mealTypes.addAll(dataList)

            picker = OptionPicker(this, pickerDatas, false).apply {
                setOnOptionPickListener(this@PlanPreviewActivity)
            }
        }
    }

    /**
     * For example, picking the third option gives position 2, and mealTypes[2] supplies the terms
     * shown in dpt_fq and the type, which becomes an empty string if null.
     */
    override fun onOptionPicked(item: OptionItem?, position: Int) {
        item?.let {
            if (pickerTargetId == R.id.package_tc) {
                package_tc.setValue(it.getValue())
                dpt_fq.setValue(mealTypes[position].terms)
                packageCode = it.getKey()
                packageType = mealTypes[position].type ?: ""
            }
        }

    }
}
