/*
 * Fills the route arguments of a JoinUploadAdditionalActivity from its launching intent when
 * ARouter calls inject. The agency code is copied straight from a string extra. Both photo arrays
 * are parsed from string extras through a SerializationService that is looked up on every call. If
 * no such service is registered, those two fields keep their previous values and an error is
 * logged instead.
 */
package com.torlenor.sxgphone.store.ui

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `JoinUploadAdditionalActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if inject is given any other object, including null.
        val substitute = target as JoinUploadAdditionalActivity
        substitute.agencyCode = substitute.intent.getStringExtra("agencyCode")
        if (null != serializationService) {
            // The anonymous TypeWrapper subclass keeps the Array<String> type so the parser can
            // rebuild the array rather than a raw object.
            substitute.cmccProtocolPhotos = serializationService!!.parseObject(
                substitute.intent.getStringExtra("cmccProtocolPhotos"),
                object : TypeWrapper<Array<String>>() {}.type
            )
        } else {
            Log.e(
                "ARouter::",
                "You want automatic inject the field 'cmccProtocolImgs' in class 'JoinUploadAdditionalActivity' , then you should implement 'SerializationService' to support object auto inject!"
            )
        }
        if (null != serializationService) {
            substitute.leaseCertificatePhotos = serializationService!!.parseObject(
                substitute.intent.getStringExtra("leaseCertificatePhotos"),
                object : TypeWrapper<Array<String>>() {}.type
            )
        } else {
            Log.e(
                "ARouter::",
                "You want automatic inject the field 'leaseCertificateImgs' in class 'JoinUploadAdditionalActivity' , then you should implement 'SerializationService' to support object auto inject!"
            )
        }
    }
}
