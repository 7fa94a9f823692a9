/*
 * Lets an administrator change the phone number by entering a new number and an SMS code. One text
 * listener on both edit layouts keeps phone and code current and enables or disables the code
 * button and the OK button. A click on the code button sends an SMS and drives a 60-second
 * countdown on that button through an Rx chain. OK submits both values, and on success it shows a
 * toast and exits to login.
 */
package com.torlenor.sxgphone.store.ui

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.jakewharton.rxbinding2.view.RxView
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.CommonRequests
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.util.getColor
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.showToast
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.ChangeAdministratorPhoneReq
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.store_activity_administratorphonechange.*
import java.util.concurrent.TimeUnit

/**
 * 管理员手机号更换
 */
@Route(path = "/store/administratorphonechangeactivity")
class AdministratorPhoneChangeActivity : BaseActivity() {

    /**
     * Both hold the latest text from the listener and stay null until the user types in that
     * field.
     */
    private var phone: String? = null
    private var code: String? = null
    /**
     * Length of the countdown, and also the base from which the remaining seconds are computed.
     */
    private val countdownSeconds = 60

    override fun createContentView(contentView: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_administratorphonechange, contentView)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.setting_str_changeAdministrator)
    }

    override fun initData() {
        comm_phoneInput.editText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        comm_code.editText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        comm_phoneInput.stateView.setBackgroundColor(getColor(this, R.color.color_editlayout_divider))
        comm_code.stateView.setBackgroundColor(getColor(this, R.color.color_editlayout_divider))
        comm_phoneInput.addTextChangeListener(textChangeListener)
        comm_code.addTextChangeListener(textChangeListener)
        // Throttled so quick repeated taps start at most one send per window.
        RxView.clicks(comm_code.rightBtn)
            .throttleFirst(delay, TimeUnit.SECONDS)
            .flatMap {
                if (TextUtils.isEmpty(phone)) {
                    showToast(this, getString(R.string.clerkaffiliation_str_newphone_hint))
                    // Emits nothing, so an empty phone shows a hint and starts no countdown.
                    EmptyObservableSource
                } else {
                    // The SMS request runs on its own observer, so the countdown starts right away
                    // whether or not the send succeeds.
                    sendSmsCode(phone!!)
                    Observable.interval(
                        1, TimeUnit.SECONDS
                    )
                        .take(countdownSeconds.toLong())
                }
            }
            .map { countdownSeconds - (it + 1) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoadingObserver<Long>(this, false) {
                override fun onResult(result: Long?) {
                    if (result!! > 0) {
                        showCountdown(result)
                    } else {
                        resetCodeButton()
                    }
                }
            })
        btn_ok.setOnClick {
            // Relies on both fields being set; updateButtons enables this button only once phone
            // has at least 11 characters and code is non-empty.
            StoreNetwork.changeAdministratorPhone(
                ChangeAdministratorPhoneReq(
                    phone!!, code!!
                ),
                object : BaseResponseObserver(this@AdministratorPhoneChangeActivity) {
                    override fun onSuccess(response: BaseResponse<*>) {
                        showToastById(
                            this@AdministratorPhoneChangeActivity,
                            R.string.store_str_adminphonechangesuccess
                        )
                        // Sends the user back to login after the number change succeeds.
                        BaseApplication.instance.exitToLogin(this@AdministratorPhoneChangeActivity)
                    }
                })
        }
    }


    private val textChangeListener = object : CommonEditLayout.IEditTextChangeListener {
        override fun handleText(view: CommonEditLayout, text: String) {
            // One listener serves both fields and tells them apart by view id.
            if (R.id.comm_phoneInput == view.id) {
                phone = text
            } else if (R.id.comm_code == view.id) {
                code = text
            }
            // Re-evaluated after every keystroke in either field.
            updateButtons()
        }
    }

    private fun updateButtons() {
        // A phone shorter than 11 characters disables both buttons; the code is checked only for
        // being non-empty.
        if (TextUtils.isEmpty(phone) || phone!!.length < 11) {
            comm_code.rightBtn.isEnabled = false
            btn_ok.isEnabled = false
        } else {
            comm_code.rightBtn.isEnabled = true
            btn_ok.isEnabled = !TextUtils.isEmpty(code)
        }
    }

    /**********更新倒计时按钮
     * @param time 剩余时间
     * */
    private fun showCountdown(time: Long) {
        // Disabled during the countdown so a new send cannot start before it ends.
        comm_code.rightBtn.isEnabled = false
        // Shows the seconds left followed by the resend label, e.g. 59 and then that text.
        comm_code.rightBtn.text = "${time}${getString(R.string.login_str_get_smscode_again)}"
    }

    private fun resetCodeButton() {
        comm_code.rightBtn.isEnabled = true
        comm_code.rightBtn.text = getString(R.string.login_str_get_code)
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    private fun sendSmsCode(phone: String) {
        CommonRequests.sendSmsCode(phone,
            object : BaseResponseObserver(this) {
                override fun onSuccess(response: BaseResponse<*>) {
                    showToastById(
                        this@AdministratorPhoneChangeActivity,
                        R.string.login_str_smscode_has_send
                    )
                }
            })
    }

}
