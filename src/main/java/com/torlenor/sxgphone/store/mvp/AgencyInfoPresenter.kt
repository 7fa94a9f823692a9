/*
 * Sends agency info either as a new upload or as an update, depending on whether the request
 * already has an agency code, and reports success to the view.
 */
package com.torlenor.sxgphone.store.mvp

import android.content.Context
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.UploadAgencyInfoReq

class AgencyInfoPresenter(private val mContext: Context, private val mView: AgencyInfoView){
    fun uploadAgencyInfo(req: UploadAgencyInfoReq){
        // A null or blank agencyCode means a new upload; otherwise the existing record is updated.
        val isUpload = req.agencyCode.isNullOrBlank()
        // Incomplete requests are dropped without contacting either the server or the view.
        if (req.isInfoComplete()){
            val observer = object : BaseResponseObserver(mContext){
                override fun onSuccess(response: BaseResponse<*>) {
                    if (isUpload){
                        // 网点上传成功
                        val agencyCode = response.result as? String
                        // After an upload, the view is notified only when the result is a
                        // non-empty string code. After an update, the view receives null.
                        if(!agencyCode.isNullOrEmpty()){
                            mView.uploadAgencyInfoSuccess(agencyCode)
                        }
                    }else{
                        // 网点更新成功
                        mView.uploadAgencyInfoSuccess(null)
                    }
                }
            }
            if (isUpload){
                StoreNetwork.uploadAgencyInfo(req, observer)
            }else{
                // 更新网点信息
                StoreNetwork.updateAgencyInfo(req, observer)
            }
        }
    }
}
