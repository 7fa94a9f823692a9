/*
 * Holds the fields for adding a clerk and checks them before sending. isInfoComplete tests the ID
 * card photo, name, certificate number and phone in that order. At the first missing value it
 * shows one toast and returns false; when all are present, FormValidator.isValidPhone decides the
 * result.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.request.BaseRequest
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.store.R
import java.io.File

class AddClerkReq : BaseRequest() {
	var storeCode:String? = ""
	var name: String? = ""
	var clerkIdCardPhoto: File? = null
	var phone: String? = ""
	var certNo: String? = ""

	fun isInfoComplete(): Boolean {
		// A non-null file is not enough: the file must also exist on disk.
		if (clerkIdCardPhoto == null || !clerkIdCardPhoto!!.exists()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.add_salesman_str_idcard_null_hint))
			return false
		}

		if (name.isNullOrBlank()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.add_salesman_str_certno_null_hint))
			return false
		}

		if (certNo.isNullOrBlank()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.add_salesman_str_certno_null_hint))
			return false
		}

		if (phone.isNullOrBlank()) {
			BaseApplication.app.showToast(BaseApplication.app.getString(R.string.phone_isnull))
			return false
		}

		return FormValidator.isValidPhone(phone)
	}
}
