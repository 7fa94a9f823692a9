/*
 * Gathers an agency's company, legal representative, administrator and clerk details plus photos
 * for upload, and validates them before submit. isInfoComplete picks required files with parallel
 * hint ids, depending on whether the administrator is the legal representative and whether the
 * user is a manager, then checks the phone format and, via isSamePhone, that the representative's
 * phone matches the logged-in user's. Each failed check shows a toast and returns false at the
 * first problem.
 */
package com.torlenor.sxgphone.store.network.request

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.request.BaseRequest
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.store.R
import java.io.File

class UploadAgencyInfoReq : BaseRequest() {
    /**
     * Read as "" when null; isInfoComplete uses it to decide whether file checks run.
     */
    internal var agencyCode: String? = null
        get() = field ?: ""
        set(value) {
            field = value
        }
    // 公司名字
    var name: String? = ""
    // 社会统一信用代码证
    var businessLicense: String? = ""
    // 照片：社会统一信用代码证，File类型
    var businessLicencePhoto: File? = null
    // 照片：授权书，File类型
    var authorizationFilePhoto: File? = null
    // 法人姓名
    var corporation: String? = ""
    // 法人号码（身份证）
    var corporationIdNo: String? = ""
    // 法人手机号码
    var corporationPhone: String? = ""
    // 照片：法人的身份证正面头像，File类型
    var corporationIdCardFace: File? = null
    // 照片：法人的身份证反面头像，File类型
    var corporationIdCardBack: File? = null
    // 照片：法人的身份证正面头像，String类型
    var corporationIdCardFaceUrl: String? = ""
    // 照片：法人的身份证反面头像，String类型
    var corporationIdCardBackUrl: String? = ""
    // 管理员
    var administrator: String? = ""
    // 管理员号码
    var administratorIdNo: String? = ""
    // 照片：业务员的身份证正面头像，File类型
    var clerkIdCardPhoto: File? = null
    // 照片：业务员的身份证反面头像，File类型
    var clerkIdCardPhotoBack: File? = null
    // 照片：业务员的身份证正面头像，String 类型
    var clerkIdCardPhotoUrl: String? = ""
    // 照片：业务员的身份证反面头像，String 类型
    var clerkIdCardPhotoBackUrl: String? = ""
    // 渠道号码
    var channelCode: String? = ""

    /**
     * True only when both names are non-blank and equal and both ID numbers are non-blank and
     * equal; e.g. matching names with a blank administratorIdNo give false.
     */
    fun isAdministratorEqualsCorporation(): Boolean {
        return !(administrator.isNullOrBlank() || corporation.isNullOrBlank() || administrator != corporation
                || corporationIdNo.isNullOrBlank() || administratorIdNo.isNullOrBlank() || corporationIdNo != administratorIdNo)
    }

    /**
     * 若管理员即法人，校验法人手机号与用户绑定手机号是否一致
     *
     * @return true：一致或无需校验 false：不一致
     */
    fun isSamePhone(): Boolean {
        var result = true
        // Phones are compared only when the administrator is the legal representative; otherwise
        // the result stays true.
        if (isAdministratorEqualsCorporation()) {
            // If userInfo is null the right side is null, so a non-null corporationPhone fails.
            if (corporationPhone != BaseApplication.app.userInfo?.phone) {
                showToastById(BaseApplication.app, R.string.join_str_bangdingphone)
                result = false
            }
        }
        return result
    }

    /**
     * 校验资料是否填写完整
     *
     * @return true：完整 false：不完整
     */
    fun isInfoComplete(): Boolean {
        //中文输入
        val sInputList = arrayListOf<String>()
        // 中文输入提示
        val sInputHintRes = arrayListOf<Int>()
        // 上传文件list
        val uploadFileList = arrayListOf<File?>()
        //文件输入提示
        val uploadFileHintList = arrayListOf<Int>()
        // 是否是老板注册
        if (!isAdministratorEqualsCorporation()) {
            // When someone other than the legal representative registers, an authorization photo
            // is required.
            uploadFileList.add(authorizationFilePhoto)
            uploadFileHintList.add(R.string.join_str_authorization_image)
        }
        // userInfo must be set here, since !! throws on null; non-managers must also supply both
        // sides of the clerk ID card.
        if (!BaseApplication.app.userInfo!!.isManager) {
            uploadFileList.add(clerkIdCardPhoto)
            uploadFileList.add(clerkIdCardPhotoBack)
            uploadFileHintList.addAll(arrayOf(R.string.join_str_clerk_idcard_face_image, R.string.join_str_clerk_idcard_back_image))
        }
        for (idx in 0 until sInputList.size) {
            if (sInputList[idx].isNullOrBlank()) {
                BaseApplication.app.showToast(BaseApplication.app.getString(R.string.submit_input_null_hint) + BaseApplication.app.getString(sInputHintRes[idx]))
                return false
            }
        }
        // 已有agencyCode时不校验上传文件
        if (agencyCode.isNullOrBlank()) {
            for (idx in 0 until uploadFileList.size) {
                // A file that is null or absent on disk fails; the hint at the same index names
                // which one.
                if (uploadFileList[idx] == null || !uploadFileList[idx]!!.exists()) {
                    BaseApplication.app.showToast(BaseApplication.app.getString(R.string.submit_file_null_hint) + BaseApplication.app.getString(uploadFileHintList[idx]))
                    return false
                }
            }
        }
        // 校验手机号
        if (!FormValidator.isValidPhone(corporationPhone) || !isSamePhone()) {
            return false
        }
        return true
    }

}
