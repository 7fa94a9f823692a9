/*
 * Fills a MerchantInfoActivity's exitApp and agencyCode fields from the intent's "exitapp" and
 * "agencyCode" string extras when inject is called, after looking up ARouter's
 * SerializationService.
 */
package com.torlenor.sxgphone.store.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MerchantInfoActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // A target of any other type throws ClassCastException here.
        val substitute = target as MerchantInfoActivity
        substitute.exitApp = substitute.intent.getStringExtra("exitapp")
        substitute.agencyCode = substitute.intent.getStringExtra("agencyCode")
    }
}
