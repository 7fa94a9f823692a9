/*
 * Shows one salesman's details, received as the routed salesInfo, and lets a manager change that
 * salesman's phone number. initData fills the read-only fields and allows phone editing only when
 * the salesman is not the signed-in clerk. Tapping the edit icon shows the toolbar save button and
 * places the cursor in the phone field. save checks the entered number and sends an
 * UpdateClerkPhoneReq, and PhoneUpdateObserver closes the screen once the server reports success.
 */
package com.torlenor.sxgphone.store.ui

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.UpdateClerkPhoneReq
import com.torlenor.sxgphone.store.pojo.SalesmanInfo

@Route(path = "/store/salemanDetail")
class SalesDetailActivity : BaseActivity() {
    override fun shouldInjectRoutes(): Boolean {
        return true
    }

    override fun createContentView(container: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_clerk_detail, container)
    }

    override fun initToolBar() {
        toolBar.setTitle(R.string.salesdetail_str_title)
        toolBar.setRightBtnTextSize(16f)
        // The save button is wired up here, but the phone edit icon handler in initData is what
        // makes it visible.
        toolBar.rightBtn.setOnClick { save() }
        toolBar.rightBtn.setText(R.string.str_save)
    }

    /**
     * save dereferences this with !!, so it must be present by the time the save button can be
     * pressed.
     */
    @JvmField
    @Autowired(name = "salesInfo")
    var salesInfo: SalesmanInfo? = null

    override fun initData() {
        // The signed-in clerk cannot edit their own phone number here
        findViewById<CommonEditLayout>(R.id.phone).setEditable(
            salesInfo?.clerkCode != BaseApplication.getInstance().userInfo!!.clerkCode
        )
        // Editing is turned on only from the icon, which shows the save button and enables the
        // text field.
        findViewById<CommonEditLayout>(R.id.phone).editIcon.setOnClick {
            with(toolBar) {
                rightBtn.visibility = View.VISIBLE
            }
            with(findViewById<CommonEditLayout>(R.id.phone)) {
                editText.isEnabled = true
                editText.requestFocus()
                // Puts the cursor after the current number, so the field's values must be non-null
                // here.
                editText.setSelection(values!!.length)
            }
        }
        salesInfo?.apply {
            findViewById<DetailPageTextView>(R.id.clerk_code)!!.setValue(clerkCode)
            findViewById<DetailPageTextView>(R.id.name).setValue(name)
            findViewById<CommonEditLayout>(R.id.phone).setValues(phone)
            findViewById<DetailPageTextView>(R.id.phone_type).setValue(unitType)
            findViewById<DetailPageTextView>(R.id.IMEI).setValue(mobileTerminal)
            findViewById<DetailPageTextView>(R.id.active_time).setValue(startDate)
        }
    }

    /**
     * The checks run in order: an empty number shows a hint, an unchanged number closes the screen
     * without a request, and a number that fails FormValidator stops quietly here. Only a changed,
     * valid number is sent.
     */
    fun save() {

        val phone = findViewById<CommonEditLayout>(R.id.phone)!!.values

        if (TextUtils.isEmpty(phone)) {
            showToastById(this, R.string.salesdetail_str_input_phone_hint)
            return
        }
        if (phone == salesInfo!!.phone) {
            finish()
            return
        }
        if (!FormValidator.isValidPhone(phone)) return
        salesInfo?.apply {
            // The request pairs the salesman's clerkCode with the new number.
            StoreNetwork.updateClerkPhone(
                UpdateClerkPhoneReq(
                    this.clerkCode,
                    phone
                ), PhoneUpdateObserver(this@SalesDetailActivity, this@SalesDetailActivity, phone)
            )
        }

    }

    /**
     * This activity is passed in twice, as the observer's context and as the screen to close.
     */
    class PhoneUpdateObserver(
        context: Context,
        val activity: SalesDetailActivity,
        val phone: String?
    ) :
        BaseResponseObserver(context) {
        override fun onSuccess(response: BaseResponse<*>) {

            // The screen closes only after the update succeeds.
            activity.finish()
        }


    }

}
