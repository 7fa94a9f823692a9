/*
 * Copies route extras into a BankCardImgResultActivity: imgFilePath as a string, and
 * canPickGallery from the extra keyed canPickGalley. When that extra is absent, the field keeps
 * its current value.
 */
package com.megvii.livenesslib.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BankCardImgResultActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as BankCardImgResultActivity
        substitute.imgFilePath = substitute.intent.getStringExtra("imgFilePath")
        substitute.canPickGallery = substitute.intent.getBooleanExtra("canPickGalley", substitute.canPickGallery)
    }
}
