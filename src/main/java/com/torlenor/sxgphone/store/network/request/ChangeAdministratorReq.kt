/*
 * Collects the details for changing a store administrator and checks them before submission.
 * isInfoComplete walks the new phone, administrator name, ID number, the front and back ID card
 * photos, and then the authorization photo map. It stops at the first gap with a toast and returns
 * false; only when everything is present does FormValidator.isValidPhone decide the result.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.request.BaseRequest
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.store.R
import java.io.File

class ChangeAdministratorReq : BaseRequest() {
	/**
	 * Keyed authorization file photos: at least one entry is required, but the keys and files
	 * themselves are not inspected here.
	 */
	var authorizationFilePhotoMap = hashMapOf<String,File>()
	var administrator: String? = ""
	var administratorIdNo: String? = ""
	var clerkIdCardPhoto: File? = null
	var clerkIdCardPhotoBack: File? = null
	var phone: String? = ""

	fun isInfoComplete(): Boolean {
		if (phone.isNullOrBlank()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.clerkaffiliation_str_newphone_hint))
			return false
		}

		if (administrator.isNullOrBlank()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.add_salesman_str_certno_null_hint))
			return false
		}

		if (administratorIdNo.isNullOrBlank()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.add_salesman_str_certno_null_hint))
			return false
		}

		// Each photo toast joins a generic missing-file hint with the name of the specific ID card
		// side.
		if (clerkIdCardPhoto == null || !clerkIdCardPhoto!!.exists()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.submit_file_null_hint) +
							BaseApplication.app.getString(R.string.join_str_idcard_right_img))
			return false
		}

		if (clerkIdCardPhotoBack == null || !clerkIdCardPhotoBack!!.exists()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.submit_file_null_hint) +
							BaseApplication.app.getString(R.string.join_str_idcard_back_img))
			return false
		}

		//授权文件照片必传
		if (authorizationFilePhotoMap.isEmpty()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.store_str_adminchange_uplaodtips))
			return false

		}

		return FormValidator.isValidPhone(phone)
	}
}
