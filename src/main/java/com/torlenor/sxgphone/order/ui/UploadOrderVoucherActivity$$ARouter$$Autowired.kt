/*
 * Fills an UploadOrderVoucherActivity's refId and modifyVouchers from its launching intent's refId
 * and ifModifyVouchers extras; a missing boolean extra leaves modifyVouchers at its current value.
 */
package com.torlenor.sxgphone.order.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

public class `UploadOrderVoucherActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override public fun inject(target: Any) {
    serializationService =
        ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws if inject receives any other target type.
    val substitute = target as UploadOrderVoucherActivity
    substitute.refId = substitute.getIntent().getStringExtra("refId")
    substitute.modifyVouchers = substitute.getIntent().getBooleanExtra("ifModifyVouchers",
            substitute.modifyVouchers)
  }
}
