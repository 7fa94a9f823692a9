/*
 * Copies the photoType, imgFilePath and canPickGalley intent extras onto an
 * IDCardImgResultActivity. For the int and boolean extras, the field's current value is the
 * default.
 */
package com.megvii.livenesslib.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Injects the route parameters of IDCardImgResultActivity.
 */
class `IDCardImgResultActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val target = `object` as IDCardImgResultActivity
        target.photoType = target.intent.getIntExtra("photoType",
            target.photoType)
        // This call passes no default, so a missing extra sets imgFilePath to null.
        target.imgFilePath = target.intent.getStringExtra("imgFilePath")
        target.canPickGalley = target.intent.getBooleanExtra("canPickGalley",
            target.canPickGalley)

    }
}
