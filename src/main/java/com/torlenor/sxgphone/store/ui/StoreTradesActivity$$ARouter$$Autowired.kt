/*
 * Copies the "storeCode" string extra from the activity's launching intent into its storeCode
 * field whenever ARouter injects the activity.
 */
package com.torlenor.sxgphone.store.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `StoreTradesActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null


    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation<SerializationService>(SerializationService::class.java)

        // The cast throws ClassCastException if target is not a StoreTradesActivity.
        var substitute = target as StoreTradesActivity

        substitute.storeCode = substitute.intent.getStringExtra("storeCode")
    }
}
