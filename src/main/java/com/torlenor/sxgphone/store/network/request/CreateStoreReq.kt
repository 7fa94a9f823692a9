/*
 * Gathers the data needed to create a store and checks it before submission: name, address, bank
 * account details and four store photos. isInfoComplete checks the name and address fields first,
 * then calls isAccountInfoComplete, then requires the exterior photo and the three interior
 * photos. Each failure shows one toast and returns false. The photo fields must be set, either
 * directly or through initPics, before isInfoComplete runs; otherwise the check fails at the photo
 * step.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.request.BaseRequest
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.store.R
import java.io.File

class CreateStoreReq : BaseRequest() {
    var name: String? = ""
    var agencyCode: String? = ""
    var province: String? = ""
    var city: String? = ""
    var district: String? = ""
    var areaCode: String? = ""
    var detail: String? = ""
    var isCompanyBankAccount = false//是否对公账户
    /**
     * Only "1" turns on the extra corporate-account checks in isAccountInfoComplete; any other
     * value skips them.
     */
    var bankAccountType: String = "0"//0对私1对公
    var bankProvince: String? = ""/*开户行省*/
    var bankCity: String? = ""/*开户行市*/
    var bankName: String? = ""//银行名
    var bankCode: String? = ""//银行code
    var bankAccountName: String? = ""//开户名
    var bankAccount: String? = ""//银行账号
    var bankDeposit: String? = ""//开户机构
    var bankDepositCode: String? = ""//开户机构代码
    var bankClearCode: String? = ""//清算行号
    var accountPermissionPhoto: File? = null//开户许可证
    var internalPhoto_1: File? = null
    var internalPhoto_2: File? = null
    var internalPhoto_3: File? = null
    var externalPhoto: File? = null

    var bossChannelCode: String? = ""



    fun isInfoComplete(): Boolean {
        // Indexes line up with the hint array below: 0 is the name, 1 to 3 share the address hint,
        // and 4 is the detail. For example, an empty city (index 2) shows the address hint.
        arrayOf(name, province, city, district, detail).forEachIndexed { index, str ->
            if (str.isNullOrBlank()) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.submit_input_null_hint) + BaseApplication.app.getString(
                        arrayOf(R.string.storeinfo_str_storename
                                , R.string.store_setting_str_address
                                , R.string.store_setting_str_address
                                , R.string.store_setting_str_address
                                , R.string.store_setting_str_storeinfodetail)[index]))
                return false
            }
        }

        // A failed account check has already shown its own toast, so this method only returns
        // false.
        if (isAccountInfoComplete()) {

            val photos = arrayOf(
                externalPhoto,
                internalPhoto_1,
                internalPhoto_2,
                internalPhoto_3
            )
            // Photos are checked in the order exterior, interior 1, 2, 3, and the first missing or
            // nonexistent file ends the check.
            photos.forEachIndexed { _, file ->
                AppLogger.error("", "${file?.path}${file?.length()}")
                if (file == null || !file.exists()) {
                    BaseApplication.app.showToast(
                        BaseApplication.app.getString(R.string.submit_need) + BaseApplication.app.
                            getString(R.string.store_str_upload_headpic)
                    )
                    return false
                }
            }
            return true
        }

        return false
    }

    /**
     * pImages 0 外景照片  1 内景照片  2 内景照片  3 内景照片
     */
    fun initPics(pImages: ArrayList<String>) {
        // Blank entries are dropped first, so the order that remains decides the mapping: for
        // ["a", "", "b", "c", "d"] the list becomes a, b, c, d, and a becomes the exterior photo.
        val list = arrayListOf<String>()
        pImages.forEach {
            if (!it.isNullOrBlank()) {
                list.add(it)
            }
        }
        // With fewer than four usable paths, no photo field changes; entries beyond the fourth are
        // ignored.
        if (list.size >= 4) {
            externalPhoto = File(list[0])
            internalPhoto_1 = File(list[1])
            internalPhoto_2 = File(list[2])
            internalPhoto_3 = File(list[3])
        }
    }

    /**
     * 账户信息
     */
    fun isAccountInfoComplete(): Boolean {


        val noSetArr = arrayListOf<String?>()
        val inputHints = arrayListOf<Int>()
        if ("1" == bankAccountType) {
            noSetArr.addAll(arrayOf<String?>())
            inputHints.addAll(arrayOf<Int>())
        }



        noSetArr.forEachIndexed { index, str ->
            if (str.isNullOrBlank()) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.submit_input_null_hint) + BaseApplication.app.getString(inputHints[index]))
                return false
            }
        }

        if ("1" == bankAccountType) {// 对公
            if (accountPermissionPhoto == null || !accountPermissionPhoto!!.exists()) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.submit_file_null_hint) + BaseApplication.app.getString(R.string.store_str_ait_accountPermissionPhoto))
                return false
            }

            // A null code gives a null length, which is not 12, so it fails as well; the code must
            // be exactly 12 characters long.
            if (bankDepositCode?.length != 12) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.store_str_bankDepositCode_invalid))
                return false
            }
        }
        return true
    }

}
