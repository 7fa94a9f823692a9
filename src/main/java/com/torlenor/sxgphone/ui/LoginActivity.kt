/*
 * Runs a login screen where the phone and SMS-code inputs feed two nullable fields through one
 * shared listener, and each change recomputes whether the login button is enabled. Tapping the
 * code input's right button goes through an Rx chain that either rejects the phone or asks the
 * presenter to send a code and counts down on that button. LoginPresenter, created in initData,
 * does the login and code sending and reports back through the LoginView methods. The agreement
 * link opens a web route without finishing this screen.
 */
package com.torlenor.sxgphone.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.common.util.getColor
import com.torlenor.sxgphone.common.util.showToast
import com.torlenor.sxgphone.mvp.LoginPresenter
import com.torlenor.sxgphone.mvp.LoginView

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

@Route(path = "/app/login")
class LoginActivity : BaseActivity(), LoginView {

    private var phoneNumber //控制登录按钮状态
            : String? = null
    /**
     * Set only by textChangeListener, so it stays null until the code input first changes.
     */
    private var smsCode: String? = null
    private lateinit var presenter: LoginPresenter
    /**
     * Length of the resend countdown; the interval takes this many ticks, and the map turns each
     * tick into the seconds left.
     */
    private val countdownSeconds = 60


    private val textChangeListener: CommonEditLayout.IEditTextChangeListener = object : CommonEditLayout.IEditTextChangeListener {
        // Both inputs share this listener, so the view id decides which field to update; the
        // button state is rechecked after every change.
        override fun handleText(editText: CommonEditLayout, s: String) {
            when (editText.id) {
                R.id.phoneInput -> phoneNumber = s
                R.id.smsCodeInput -> smsCode = s
            }
            updateLoginButton()
        }
    }

    override fun createContentView(viewGroup: ViewGroup): View {
        return inflateView(R.layout.common_activity_login, viewGroup)
    }

    override fun initTitle() {
        titleBar.visibility = View.GONE
    }

    override fun initData() {
        findViewById<Button>(R.id.loginBtn).setOnClickListener { presenter.login(phoneNumber!!, smsCode!!) }
        findViewById<CommonEditLayout>(R.id.phoneInput).setBackgroundColor(Color.TRANSPARENT)
        findViewById<CommonEditLayout>(R.id.smsCodeInput).setBackgroundColor(Color.TRANSPARENT)
        findViewById<CommonEditLayout>(R.id.phoneInput).editText.setHintTextColor(Color.WHITE)
        findViewById<CommonEditLayout>(R.id.smsCodeInput).editText.setHintTextColor(Color.WHITE)
        findViewById<CommonEditLayout>(R.id.phoneInput).editText.setTextColor(Color.WHITE)
        findViewById<CommonEditLayout>(R.id.smsCodeInput).editText.setTextColor(Color.WHITE)
        findViewById<CommonEditLayout>(R.id.phoneInput).editText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        findViewById<CommonEditLayout>(R.id.smsCodeInput).editText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        findViewById<CommonEditLayout>(R.id.phoneInput).stateView.setBackgroundColor(getColor(this, R.color.color_editlayout_divider))
        findViewById<CommonEditLayout>(R.id.smsCodeInput).stateView.setBackgroundColor(getColor(this, R.color.color_editlayout_divider))
        // The agreement box is one of the login button's conditions, so every toggle rechecks it.
        findViewById<CheckBox>(R.id.user_agreenment_checkbox).setOnCheckedChangeListener { s, isChecked -> updateLoginButton() }
        findViewById<TextView>(R.id.user_agreenment).setOnClickListener {
            ARouter.getInstance().build("/app/web").navigation(this@LoginActivity, AgreementNavCallback(this@LoginActivity, false))
        }
        // Both the login button and the SMS chain call the presenter, so it has to be assigned in
        // initData before either can be tapped.
        presenter = LoginPresenter(this, this)
        findViewById<CommonEditLayout>(R.id.phoneInput).addEditTextChangeListener(textChangeListener)
        findViewById<CommonEditLayout>(R.id.smsCodeInput).addEditTextChangeListener(textChangeListener)
        // throttleFirst keeps only the first click in each delay window, so quick repeated taps do
        // not send several codes.
        RxView.clicks(findViewById<CommonEditLayout>(R.id.smsCodeInput).rightBtn)
                .throttleFirst(delay, TimeUnit.SECONDS)
                .flatMap {
                    // An empty phone shows a toast and yields an empty source; a valid phone sends
                    // a code and starts the ticks; any other phone yields an empty source with no
                    // toast.
                    when {
                        TextUtils.isEmpty(phoneNumber) -> {
                            showToast(this, getString(R.string.login_str_phone_hint))
                            NoPhoneHintSource
                        }
                        FormValidator.isValidPhone(phoneNumber) -> {
                            presenter.sendSmsCode(phoneNumber!!)
                            // Emits 0, 1, 2 and so on, one per second; with the default of 60,
                            // take stops after ticks 0 to 59.
                            Observable.interval(1, TimeUnit.SECONDS)
                                    .take(countdownSeconds.toLong())
                        }
                        else -> InvalidPhoneSource
                    }
                }
                .map { countdownSeconds - (it + 1) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : LoadingObserver<Long>(this, false) {
                    // With 60 seconds, tick 0 maps to 59 and tick 59 maps to 0, so the button
                    // counts 59 down to 1 and is reset on the final zero.
                    override fun onResult(result: Long?) {
                        if (result!! > 0) getSmscodeStart(result)
                        else getSmscodeFinish()
                    }
                })
    }

    override fun loginSuccess() {

    }

    override fun loginFailure() {

    }

    /**
     * A 10-character phone always disables the button; an 11-character one enables it only when a
     * code is entered and the agreement box is checked.
     */
    private fun updateLoginButton() {
        if (TextUtils.isEmpty(phoneNumber)
                || phoneNumber!!.length < 11) {
            findViewById<Button>(R.id.loginBtn).isEnabled = false
        } else {
            findViewById<Button>(R.id.loginBtn).isEnabled = !TextUtils.isEmpty(smsCode) && findViewById<CheckBox>(R.id.user_agreenment_checkbox).isChecked
        }
    }

    /**
     * Disabling the button for the whole countdown also stops new clicks from reaching the chain;
     * the text is the remaining seconds followed by the resend label.
     */
    override fun getSmscodeStart(restTime: Long) {
        findViewById<CommonEditLayout>(R.id.smsCodeInput).rightBtn.isEnabled = false
        findViewById<CommonEditLayout>(R.id.smsCodeInput).rightBtn.text = restTime.toString() + getString(R.string.login_str_get_smscode_again)
    }

    /**
     * Reached on the zero value at the end of the countdown.
     */
    override fun getSmscodeFinish() {
        findViewById<CommonEditLayout>(R.id.smsCodeInput).rightBtn.isEnabled = true
        findViewById<CommonEditLayout>(R.id.smsCodeInput).rightBtn.text = getString(R.string.login_str_get_code)
    }

    // Emits nothing, so no countdown starts
    private object NoPhoneHintSource : ObservableSource<Long> {
        override fun subscribe(observer: Observer<in Long>) {
        }
    }

    // Emits nothing, so no countdown starts
    private object InvalidPhoneSource : ObservableSource<Long> {
        override fun subscribe(observer: Observer<in Long>) {
        }
    }

    /**
     * LoginActivity passes false, so opening the agreement page leaves the login screen in place;
     * the finish happens only when the flag is true and the context is an Activity.
     */
    class AgreementNavCallback(val context: Context, val finishOnArrival: Boolean) : NavCallback() {
        override fun onLost(postcard: Postcard) {
        }

        override fun onArrival(postcard: Postcard) {
            if (finishOnArrival && context is Activity) {
                context.finish()
            }
        }

        override fun onFound(postcard: Postcard) {
        }
    }
}
