/*
 * Runs a phone check step for a store: the masked phone number is shown, a code is requested, and
 * the entered code is verified before moving on to the create-store route. The route supplies
 * storeInfo and the phone number. A click on the field's right button validates the phone, sends
 * the code request and starts a 60-second Rx countdown that locks the button. The check button
 * sends the entered code. On success, it forwards the same storeInfo to the create-store route.
 */
package com.torlenor.sxgphone.store.ui

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jakewharton.rxbinding2.view.RxView
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.common.util.getColor
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.common.util.startActivityForResult
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.CheckCorporationPhoneReq
import com.torlenor.sxgphone.store.network.request.GetCorporationCheckCodeReq
import com.torlenor.sxgphone.store.pojo.StoreInfo
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.store_activity_corporationphone_check.*
import java.util.concurrent.TimeUnit

@Route(path = "/store/corporationPhoneCheck")
class CorporationPhoneCheckActivity : BaseActivity() {

    override fun shouldInjectRoutes(): Boolean {
        return true
    }

    /**
     * Filled from the route extra "storeInfo"; requestCheck and verifyCode dereference it and its
     * storeCode with !!, so both must be present or those calls throw.
     */
    @Autowired(name = "storeInfo")
    @JvmField
    var storeInfo: StoreInfo? = null

    /**
     * Route extra "CorporationPhone"; the tip keeps characters 0–2 and from index 7 on, so
     * "13812345678" is shown as "138****5678".
     */
    @Autowired(name = "CorporationPhone")
    @JvmField
    var corporationPhone: String? = null

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_corporationphone_check, viewGroup)
    }

    /**
     * Length of the resend lock; after the mapping below the subscriber sees 59 down to 0.
     */
    private val countdownSeconds = 60

    override fun initTitle() {
        titleBar.setTitle(R.string.createstore_str_update_store)
    }

    override fun initData() {

        cel_code.stateView.setBackgroundColor(getColor(this, R.color.color_editlayout_divider))
        cel_code.editText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT

        // Shows the phone number with its middle digits masked
        tv_corporationphone_tip.text = getString(R.string.createstore_str_corporationphonecheck_tip) +
                corporationPhone?.substring(0, 3) + "****" + corporationPhone?.substring(7)

        btn_check.setOnClick {
            verifyCode(cel_code.values)
        }

        RxView.clicks(cel_code.rightBtn)
            .throttleFirst(delay, TimeUnit.SECONDS)
            .flatMap {
                // A click whose phone passes validation fires requestCheck as a side effect and
                // starts the countdown at once, whatever the outcome of that request.
                when {
                    // A source that never emits, so no countdown starts
                    TextUtils.isEmpty(corporationPhone) || !FormValidator.isValidPhone(corporationPhone) -> ObservableSource<Long> { }
                    else -> {
                        requestCheck()
                        Observable.interval(1, TimeUnit.SECONDS).take(countdownSeconds.toLong())
                    }
                }
            }
            .map { countdownSeconds - (it + 1) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoadingObserver<Long>(this, false) {
                override fun onResult(result: Long?) {
                    if (result!! > 0) {
                        updateCountdown(result)
                    } else {
                        resetCountdown()
                    }
                }
            })
    }

    /**
     * Requests a check code for the store's code; only success is handled here, by a toast saying
     * the code was sent.
     */
    private fun requestCheck() {
        val storeCode = storeInfo!!.storeCode!!
        StoreNetwork.getCorporationCheckCode(GetCorporationCheckCodeReq(storeCode), object : BaseResponseObserver(this) {
            override fun onSuccess(response: BaseResponse<*>) {
                showToastById(this@CorporationPhoneCheckActivity, R.string.login_str_smscode_has_send)
            }
        })
    }

    /**
     * Blank or null input stops with a prompt and sends nothing; otherwise it sends the store code
     * with the entered code, and only on success opens the create-store route with the same
     * storeInfo.
     */
    private fun verifyCode(code: String?) {

        if (code.isNullOrBlank()) {
            showToastById(this, R.string.store_str_inputcode)
            return
        }

        val storeCode = storeInfo!!.storeCode!!

        val req = CheckCorporationPhoneReq(storeCode, code)

        StoreNetwork.checkCorporationPhone(req, object : BaseResponseObserver(this) {
            override fun onSuccess(response: BaseResponse<*>) {
                showToastById(this@CorporationPhoneCheckActivity, R.string.store_str_checkcodeok)

                this@CorporationPhoneCheckActivity.startActivityForResult("/store/createStore", mapOf("storeInfo" to storeInfo), true)

            }
        })
    }

    /**
     * Keeps the send button disabled during the countdown so no new code can be requested, and
     * puts the remaining seconds before the label.
     */
    private fun updateCountdown(time: Long) {
        cel_code.rightBtn.isEnabled = false
        cel_code.rightBtn.text = "$time" + getString(R.string.login_str_get_smscode_again)
    }

    /**
     * Reached when the mapped value hits 0; it re-enables the button and restores its label.
     */
    private fun resetCountdown() {
        cel_code.rightBtn.isEnabled = true
        cel_code.rightBtn.text = getString(R.string.login_str_get_code)
    }

}
