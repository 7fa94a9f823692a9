/*
 * Shows one store's details in labelled rows from the storeInfo extra, and keeps the
 * CorporationPhone extra to pass on. initData injects both fields, fills the rows from storeInfo,
 * then wires the modify-account button. That button forwards the same two values to the
 * corporation phone check route. It uses a callback with finishOnArrival true, so this screen
 * finishes once that route arrives.
 */
package com.torlenor.sxgphone.store.ui

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.pojo.StoreInfo
import kotlinx.android.synthetic.main.store_activity_store_info.*

@Route(path = "/store/storeInfo")
class StoreInfoActivity : BaseActivity() {

    @Autowired(name = "storeInfo")
    @JvmField
    var storeInfo: StoreInfo? = null
    @Autowired(name = "CorporationPhone")
    @JvmField
    var corporationPhone: String? = null

    override fun createContentView(viewGroup: ViewGroup): View {
        return inflateView(R.layout.store_activity_store_info, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.store_setting_str_storeinfo)
    }

    override fun initData() {
        // Injection has to run before showStoreInfo(), which reads storeInfo; otherwise both fields
        // are still null and no values are shown.
        ARouter.getInstance().inject(this)
        showStoreInfo()
        btn_modifyaccount.setOnClick {
            val params = mapOf(
                    "storeInfo" to storeInfo,
                    "CorporationPhone" to corporationPhone
            )
            val postcard = ARouter.getInstance().build("/store/corporationPhoneCheck")
            params.takeIf { it.isNotEmpty() }?.let { postcard.with(it.toBundle()) }
            // Passing true makes CorporationPhoneCheckCallback finish this activity when the
            // target route arrives.
            postcard.navigation(this@StoreInfoActivity, CorporationPhoneCheckCallback(this, true))
        }
    }

    private fun showStoreInfo() {
        // When storeInfo is null, no row is filled and every row keeps its layout default.
        storeInfo?.run {
            // A null or blank storeCreditAmount is replaced by getStatusTip(). For example, "" or
            // "  " shows the status tip, while "500" shows as is.
            store_credit_amount.setValue(
                    if (storeCreditAmount.isNullOrBlank()) {
                        getStatusTip()
                    } else {
                        storeCreditAmount
                    })

            store_name.setValue(name)
            dpt_accounttype.setValue(mBankTypeTip)
            bank.setValue(bankName)
            // The sub-branch row is visible only when bankAccountType is exactly "1"; any other
            // value, including null, hides it. Its value is still set either way.
            dpt_accountsubbankname.visibility = if (bankAccountType == "1") View.VISIBLE else View.GONE
            dpt_accountsubbankname.setValue(bankDeposit)
            dpt_accountname.setValue(bankAccountName)
            account.setValue(bankAccount)
            dpt_bosschanel.setValue(bossChannelCode)
            bank_address.setValue(bankDetailAddress)
            // Highlight the address when province or city is missing
            if( bankProvince.isNullOrBlank()||bankCity.isNullOrBlank()){
                bank_address.setValueTextColor(R.color.color_FF5D5D)
            }
        }
    }

}
