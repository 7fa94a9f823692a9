package com.torlenor.sxgphone.store.mvp

import android.app.Activity
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.util.AgeCalculator
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.AddClerkReq

/**
 *
 * 新增店员Presenter
 */
class AddClerkPresenter(private val context:Activity) {

    /**
     * 新增店员
     */
    fun addClerk(clerk: AddClerkReq, birthday: String?) {
        // Incomplete clerk data returns here without sending a request or showing a message from
        // this presenter.
        if(clerk.isInfoComplete()) {
            try {
                // A null or blank birthday shows the age message, since no age can be worked
                // out without it.
                if (birthday.isNullOrBlank()) {
                    context.showToastById(R.string.add_salesman_str_age_not_avaliable)
                } else {
                    // The age comes from the ID number and a birthday in yyyy-MM-dd form; a
                    // malformed number or date throws and lands in the catch below.
                    val age = AgeCalculator(clerk.certNo).calculateAge(birthday, "yyyy-MM-dd")
                    // Ages 18 to 55 inclusive pass; 17 or 56 is rejected.
                    if (18 > age || 55 < age) {
                        BaseApplication.app.showToast(BaseApplication.app.getString(R.string.add_salesman_str_age_not_avaliable))
                    } else {
                        // The request is sent only after every check passes, and success closes
                        // the page.
                        StoreNetwork.addClerk(clerk, object : BaseResponseObserver(context) {
                            override fun onSuccess(response: BaseResponse<*>) {
                                context.showToastById(R.string.add_salesman_str_success)
                                this@AddClerkPresenter.context.finish()
                            }
                        })
                    }
                }
            } catch (e:Exception) {
                // Any exception in the checks is shown as an ID number error.
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.add_salesman_str_idcardno_error))
                e.printStackTrace()
            }
        }
    }
}
