/*
 * Shows the current user's profile at route "/app/userInfo". initData requests it through
 * AppServiceClient, and on success the result is cast to UserInfo and bound to six
 * DetailPageTextView rows. Each row is hidden when its source field is null or blank, so only
 * fields the server filled in appear.
 */
package com.torlenor.sxgphone.ui

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.pojo.UserInfo
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.network.AppServiceClient

@Route(path = "/app/userInfo")
class UserInfoActivity: BaseActivity() {
    override fun createContentView(viewGroup: ViewGroup): View {
        return inflateView(R.layout.activity_userinfo,viewGroup)
    }

    override fun setTitleBar() {
        titleBar.setTitle(R.string.setting_str_userinfo)
    }

    override fun initData() {
        AppServiceClient.getUserInfo(object: BaseResponseObserver(this, true) {
            override fun onSuccess(response: BaseResponse<*>) {
                // The safe cast yields null when result is missing or of another type; in that
                // case no row is bound and the layout stays as inflated.
                val userInfo = response.result as? UserInfo
                if (userInfo != null) {
                    bindUserInfo(userInfo)
                }
            }
        })
    }

    private fun bindUserInfo(userInfo: UserInfo) {
        val phone = findViewById<DetailPageTextView>(R.id.dpt_userinfo_phone);
        // Visibility is decided from the field before its value is set. For example, a blank phone
        // hides the row, but setValue still receives that blank value.
        phone.visibility = if (!userInfo.phone.isNullOrBlank()) View.VISIBLE else View.GONE
        phone.setValue(userInfo.phone)
        val name = findViewById<DetailPageTextView>(R.id.dpt_userinfo_user_name);
        name.visibility = if (!userInfo.name.isNullOrBlank()) View.VISIBLE else View.GONE
        name.setValue(userInfo.name)
        val storeName = findViewById<DetailPageTextView>(R.id.dpt_userinfo_store_affiliation);
        storeName.visibility = if (!userInfo.storeName.isNullOrBlank()) View.VISIBLE else View.GONE
        storeName.setValue(userInfo.storeName)
        val clerkStatus = findViewById<DetailPageTextView>(R.id.dpt_userinfo_check_status);
        clerkStatus.visibility = if (!userInfo.clerkSyncStatus.isNullOrBlank()) View.VISIBLE else View.GONE
        // Here visibility follows the raw clerkSyncStatus while the displayed text comes from
        // syncStatusText. The signed-agreement row below pairs signStatus with signStatusText the
        // same way.
        clerkStatus.setValue(userInfo.syncStatusText)
        val clerkCreditAmount = findViewById<DetailPageTextView>(R.id.dpt_userinfo_line_credit);
        clerkCreditAmount.visibility = if (!userInfo.clerkCreditAmount.isNullOrBlank()) View.VISIBLE else View.GONE
        clerkCreditAmount.setValue(userInfo.clerkCreditAmount)
        val clerkAgreementSign = findViewById<DetailPageTextView>(R.id.dpt_userinfo_sign_protocol);
        clerkAgreementSign.visibility = if (!userInfo.signStatus.isNullOrBlank()) View.VISIBLE else View.GONE
        clerkAgreementSign.setValue(userInfo.signStatusText)
    }

}
