/*
 * Callbacks for an ID card OCR result and a successful clerk submission.
 */
package com.torlenor.sxgphone.store.mvp

import com.megvii.livenesslib.pojo.IdcardNavParcelable

interface AddClerkView {

    fun ocrIDCardResult(dataParcelable: IdcardNavParcelable)

    fun submitClerkSuccess()
}
