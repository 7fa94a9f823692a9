/*
 * Injects route arguments into a CustomerNotificationActivity: inject casts its target to that
 * activity and copies the intent's "refId" string extra into refId, replacing the "" default with
 * null when the extra is absent.
 */
package com.torlenor.sxgphone.order.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CustomerNotificationActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService : SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as CustomerNotificationActivity
        substitute.refId = substitute.intent.getStringExtra("refId")
    }
}
