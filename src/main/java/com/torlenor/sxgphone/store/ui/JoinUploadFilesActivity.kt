/*
 * Collects an agency's qualification data (business licence photo, company name, licence number,
 * legal representative and administrator ID cards, phone and channel code) into one
 * UploadAgencyInfoReq and submits it through AgencyInfoPresenter. Text fields write into the
 * request on every change, and plain image slots store their file directly. ID card slots first go
 * to the "/faceid/idcardResult" route, and the recognised result returns through the EventBus
 * subscriber getCaptureImage. pendingImageBtn links that returning event to the slot that started
 * it, and uploadReq must exist before any listener fires. After a successful upload the screen
 * moves on to the additional-upload route and finishes itself.
 */
package com.torlenor.sxgphone.store.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.CommonDialog
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.mvp.AgencyInfoPresenter
import com.torlenor.sxgphone.store.mvp.AgencyInfoView
import com.torlenor.sxgphone.store.network.request.UploadAgencyInfoReq
import com.torlenor.sxgphone.store.pojo.AgencyInfo
import com.torlenor.sxgphone.store.ui.widget.TempletTextView

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(
    path = "/store/join/upload"
)
class JoinUploadFilesActivity : BaseActivity(), AgencyInfoView {

    /**
     * Filled by ARouter injection in initData; when non-null the form is prefilled from it and the
     * request is copied from it.
     */
    @Autowired(name = "agencyInfo")
    @JvmField
    var agencyInfo: AgencyInfo? = null

    /**
     * Used only when agencyInfo is null, and only together with adminIdNo, to prefill the
     * administrator fields.
     */
    @Autowired(name = "agencyinfo_adminname")
    @JvmField
    var adminName: String? = null

    @Autowired(name = "agencyinfo_adminidno")
    @JvmField
    var adminIdNo: String? = null

    /**
     * "1" (also the default when the extra is absent) makes back navigation exit the whole
     * application; any other value just finishes this screen.
     */
    @Autowired(name = "exitapp")
    @JvmField
    var exitApp: String? = "1"

    /**
     * The image slot most recently picked; getCaptureImage uses its id to decide which request
     * field receives the returned file.
     */
    private var pendingImageBtn: AddImageBtn? = null
    private var uploadReq: UploadAgencyInfoReq? = null
    private var presenter: AgencyInfoPresenter? = null

    override fun createContentView(viewGroup: ViewGroup): View =
        inflateView(R.layout.join_activity_upload_qualifications, viewGroup)

    override fun initTitle() {
        toolbar.setTitle(R.string.join_title).setBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                handleBack()
            }
        })
    }

    /**
     * Shared by the toolbar back button and the system back key so both behave identically.
     */
    private fun handleBack() {
        if (exitApp == "1") {
            basePresenter.exitApplication()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun initData() {
        // Must run first so the autowired fields hold the route extras before fillForm reads them
        // below.
        ARouter.getInstance().inject(this)

        // Paired with the unregister call in onDestroy.
        DeviceInfo.register(this)

        // Falls back to a fixed string when no user or phone is available.
        findViewById<TextView>(R.id.tv_business_tip_title).text =
            String.format(
                getString(R.string.join_str_upload_business_tip_title),
                BaseApplication.instance.userInfo?.phone ?: getString(R.string.join_str_upload_business_tiplonginphone)
            )

        findViewById<CommonEditLayout>(R.id.company_name).setEditTextChangeListener(
            editTextListener
        )


        // The licence-number field shows a tip icon that opens the shared tip dialog.
        val btn_bussiness_code = findViewById<CommonEditLayout>(R.id.bussiness_code)
        btn_bussiness_code.editIcon.apply {
            visibility = View.VISIBLE
            setImageResource(R.mipmap.icon_tip)
        }
        btn_bussiness_code.setEditTextChangeListener(editTextListener)
        btn_bussiness_code.setCommEditIconClickListener(object : CommonEditLayout.CommEditIconClickListener {
            override fun onCommEditIconClick(v: View) {
                    // The isShowing check keeps a second tap from re-showing an already open
                    // dialog; show runs only when setMessage returns non-null.
                    mTipDlg.run {
                        if (!isShowing) {
                            val tip = this@JoinUploadFilesActivity.getString(R.string.join_str_upload_business_icontip)
                            setMessage(tip)?.run { show() }
                        }
                    }
            }
        })

        findViewById<CommonEditLayout>(R.id.legalman_phone).apply {
            setEditTextChangeListener(editTextListener)
        }

        val btn_channleno = findViewById<CommonEditLayout>(R.id.comm_channleno).apply {
            setEditTextChangeListener(editTextListener)
        }
        btn_channleno.editIcon.apply{
            visibility = View.VISIBLE
            setImageResource(R.mipmap.icon_tip)
        }
        btn_channleno.setCommEditIconClickListener(object : CommonEditLayout.CommEditIconClickListener {
            override fun onCommEditIconClick(v: View) {
                mTipDlg.run {
                    if (!isShowing) {
                        val tip = getString(R.string.join_str_upload_channleno_icontip)
                        setMessage(tip)?.run { show() }
                    }
                }
            }
        })


        // All six image slots share one listener, which branches on the view id.
        findViewById<AddImageBtn>(R.id.add_bussiness_code).apply {
            withSelectedListener(imageSelectedListener)
        }
        findViewById<AddImageBtn>(R.id.authorization_image).apply {
            withSelectedListener(imageSelectedListener)
        }
        findViewById<AddImageBtn>(R.id.legalman_idcard_right).apply {
            withSelectedListener(imageSelectedListener)
        }
        findViewById<AddImageBtn>(R.id.legalman_idcard_back).apply {
            withSelectedListener(imageSelectedListener)
        }
        findViewById<AddImageBtn>(R.id.admin_idcard_right).apply {
            withSelectedListener(imageSelectedListener)
        }
        findViewById<AddImageBtn>(R.id.admin_idcard_back).apply {
            withSelectedListener(imageSelectedListener)
        }


        // presenter and uploadReq are assigned just below, which is early enough because a click
        // can only arrive after initData returns.
        findViewById<Button>(R.id.btn_submit).setOnClick {
            presenter!!.uploadAgencyInfo(uploadReq!!)
        }

        presenter = AgencyInfoPresenter(this, this)
        uploadReq = UploadAgencyInfoReq()
        // Called after uploadReq is created because the no-data branch writes administrator fields
        // into it.
        fillForm(agencyInfo)
    }

    /**
     * Runs on the main thread so views can be updated directly; a null result or a missing image
     * file is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCaptureImage(result: CaptureImgBackResult?) {
        result?.let {
            val file = File(it.imgPath)
            if (file.exists()) {
                pendingImageBtn?.setImage(file.path)

                // Only the four ID card slots are handled here; front sides also copy the
                // recognised name and number into both the screen and the request.
                when (pendingImageBtn?.id) {
                    R.id.legalman_idcard_right -> {
                        AppLogger.error("上传资质","返回法人代表身份证正面识别结果")
                        uploadReq!!.corporationIdCardFace = file
                        it.idcardResult?.run {
                            findViewById<DetailPageTextView>(R.id.legalman_name).setValue(name)
                            findViewById<DetailPageTextView>(R.id.legalman_idno).setValue(idcardNo)
                            uploadReq!!.corporation = name
                            uploadReq!!.corporationIdNo = idcardNo
                            // Recomputed because a new name or number may change whether
                            // administrator and legal representative match.
                            updateAuthorizationVisibility()
                        }
                    }
                    R.id.legalman_idcard_back -> {
                        uploadReq!!.corporationIdCardBack = file
                        AppLogger.error("上传资质","返回法人代表身份证反面识别结果")
                    }
                    R.id.admin_idcard_right -> {
                        uploadReq!!.clerkIdCardPhoto = file
                        AppLogger.error("上传资质","返回管理员身份证正面识别结果")
                        it.idcardResult?.run {
                            findViewById<DetailPageTextView>(R.id.tv_join_admin_name).setValue(name)
                            findViewById<DetailPageTextView>(R.id.tv_join_admin_idcardno).setValue(idcardNo)
                            uploadReq!!.administrator = name
                            uploadReq!!.administratorIdNo = idcardNo
                            updateAuthorizationVisibility()
                        }
                    }
                    R.id.admin_idcard_back -> {
                        uploadReq!!.clerkIdCardPhotoBack = file
                    }
                }
            }
        }
    }

    /**
     * photoType is 0 for a front side and 1 for a back side, as chosen by imageSelectedListener;
     * the map is converted to a Bundle of extras for the recognition screen.
     */
    private fun launchIdcardResult(imgFilePath: String, photoType: Int, pickType: String) {
        mapOf(
            "photoType" to photoType,
            "imgFilePath" to imgFilePath,
            "canPickGalley" to true
        ).run {
            ARouter.getInstance()
                .build("/faceid/idcardResult")
                .apply {
                    if (this@run.isNotEmpty()) {
                        this.with(toBundle(this@run))
                    }
                }
                .navigation(this@JoinUploadFilesActivity, FinishOnArrivalCallback(this@JoinUploadFilesActivity, false))
        }
    }

    private val imageSelectedListener =
        object : AddImageBtn.ImageSelectedListener {
            override fun handleImageSelect(
                handleView: AddImageBtn,
                imagePath: String,
                imageFile: File,
                pickType:String
            ) {
                // Recorded before branching so a later capture event can be matched to this slot.
                pendingImageBtn = handleView

                when (handleView.id) {
                    // The licence and authorization photos need no recognition and are stored in
                    // the request at once.
                    R.id.add_bussiness_code -> {
                        uploadReq!!.businessLicencePhoto = imageFile
                    }
                    R.id.authorization_image -> {
                        uploadReq!!.authorizationFilePhoto = imageFile
                    }
                    R.id.legalman_idcard_right -> {
                        launchIdcardResult(imagePath, 0,pickType)
                    }
                    R.id.legalman_idcard_back -> {
                        launchIdcardResult(imagePath, 1,pickType)
                    }
                    R.id.admin_idcard_right -> {
                        launchIdcardResult(imagePath, 0,pickType)
                    }
                    R.id.admin_idcard_back -> {
                        launchIdcardResult(imagePath, 1,pickType)
                    }
                }
            }

        }

    /**
     * Only onArrival acts: it finishes the given context when the flag is true and the context is
     * an Activity.
     */
    private class FinishOnArrivalCallback(
        val context: Context?,
        val finishOnArrival: Boolean
    ) :
        NavCallback() {
        /**
         * Callback when find the destination.
         *
         * @param postcard meta
         */
        override fun onFound(postcard: Postcard?) {
        }

        override fun onLost(postcard: Postcard?) {
        }

        override fun onArrival(postcard: Postcard?) {
            if (finishOnArrival && context is Activity)
                context.finish()
        }
    }


    /**
     * With no existing data, the administrator fields are prefilled from route extras only when
     * both name and ID number are non-blank.
     */
    private fun fillForm(data: AgencyInfo?) {
        if (null == data) {
            if (!adminName.isNullOrBlank() && !adminIdNo.isNullOrBlank()) {
                findViewById<DetailPageTextView>(R.id.tv_join_admin_name).setValue(adminName)
                findViewById<DetailPageTextView>(R.id.tv_join_admin_idcardno).setValue(adminIdNo)
                uploadReq!!.administrator = adminName
                uploadReq!!.administratorIdNo = adminIdNo
            }
        } else {
            // Round-trips the AgencyInfo through JSON so every property whose JSON name matches
            // one in UploadAgencyInfoReq carries over; this replaces the request before setValues
            // runs, so text listeners triggered by prefilling write into the new object.
            uploadReq =
                BaseApplication.gson.fromJson(BaseApplication.gson.toJson(data), UploadAgencyInfoReq::class.java)

            //营业执照
            findViewById<AddImageBtn>(R.id.add_bussiness_code).setImage(data.businessLicencePhotoUrl)
            //公司名称
            findViewById<CommonEditLayout>(R.id.company_name).setValues(data.name)
            //营业执照号
            findViewById<CommonEditLayout>(R.id.bussiness_code).setValues(data.businessLicense)
            //法人代表身份证-正面
            findViewById<AddImageBtn>(R.id.legalman_idcard_right).setImage(data.corporationIdCardFaceUrl)
            //法人代表身份证-反面
            findViewById<AddImageBtn>(R.id.legalman_idcard_back).setImage(data.corporationIdCardBackUrl)
            //法人代表姓名
            findViewById<DetailPageTextView>(R.id.legalman_name).setValue(data.corporation)
            //法人代表身份证
            findViewById<DetailPageTextView>(R.id.legalman_idno).setValue(data.corporationIdNo)
            //法人代表手机号
            findViewById<CommonEditLayout>(R.id.legalman_phone).setValues(data.corporationPhone)
            //管理员姓名
            findViewById<DetailPageTextView>(R.id.tv_join_admin_name).setValue(data.administrator)
            //管理员身份证号
            findViewById<DetailPageTextView>(R.id.tv_join_admin_idcardno).setValue(data.administratorIdNo)
            //管理员身份证-正面
            findViewById<AddImageBtn>(R.id.admin_idcard_right).setImage(data.clerkIdCardPhotoUrl)
            //管理员身份证-反面
            findViewById<AddImageBtn>(R.id.admin_idcard_back).setImage(data.clerkIdCardPhotoBackUrl)
            //渠道编号
            findViewById<CommonEditLayout>(R.id.comm_channleno).setValues(data.channelCode)
            //法人代理授权文件照片
            updateAuthorizationVisibility()
            // updateAuthorizationVisibility must run first; the stored authorization photo is
            // loaded only when that slot is still visible.
            val authorizationImage = findViewById<AddImageBtn>(R.id.authorization_image)
            if (authorizationImage.visibility == View.VISIBLE) {
                authorizationImage.setImage(data.authorizationFilePhotoUrl)
            }

        }
        // A null user counts as non-manager, so the administrator section and its tip stay
        // visible.
        val isAdmin = BaseApplication.instance.userInfo?.isManager == true
        findViewById<TextView>(R.id.tv_admin_tips).visibility = if (isAdmin) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_admin).visibility = if (isAdmin) View.GONE else View.VISIBLE

    }

    /**
     * When administrator and legal representative are the same person the authorization photo and
     * its tip are hidden, otherwise both are shown.
     */
    private fun updateAuthorizationVisibility() {
        val isSamePerson = uploadReq!!.isAdministratorEqualsCorporation()
        val visibility = if (isSamePerson) View.GONE else View.VISIBLE
        findViewById<AddImageBtn>(R.id.authorization_image).visibility = visibility
        findViewById<TempletTextView>(R.id.tt_tip).visibility = visibility
        if (isSamePerson)
            // Posted so the scroll happens after the layout reflects the hidden views, letting
            // fullScroll reach the real bottom.
            findViewById<ScrollView>(R.id.join_scrollview).post {
                findViewById<ScrollView>(R.id.join_scrollview).fullScroll(ScrollView.FOCUS_DOWN)
            }
    }

    // 更新资质信息成功
    override fun uploadAgencyInfoSuccess(agencyCode: String?) {

        // A null or empty list becomes an empty array, so the next screen always receives an
        // array.
        val cmccProtocolPhotos = if(null == agencyInfo?.cmccProtocolPhotos || agencyInfo?.cmccProtocolPhotos?.isEmpty() == true)
            arrayOf<String>() else agencyInfo?.cmccProtocolPhotos?.toTypedArray()

        val leaseCertificatePhotos = if(null == agencyInfo?.leaseCertificatePhotos || agencyInfo?.leaseCertificatePhotos?.isEmpty() == true)
            arrayOf<String>() else agencyInfo?.leaseCertificatePhotos?.toTypedArray()

        // An existing agencyInfo code takes priority; the code returned by the upload is used only
        // for a new agency.
        ARouter.getInstance().build("/store/join/uploadAdditional")
            .withString("agencyCode", agencyInfo?.agencyCode
                ?: agencyCode)
            .withObject("cmccProtocolPhotos", cmccProtocolPhotos)
            .withObject("leaseCertificatePhotos", leaseCertificatePhotos)
            .navigation(this, object : NavCallback() {

                // This screen finishes only once the next screen has been reached.
                override fun onArrival(postcard: Postcard) {
                    finish()
                }
            })
    }

    /**
     * Created on first use and shared by both tip icons; its positive button only cancels it.
     */
    private val mTipDlg: CommonDialog by lazy {
        CommonDialog(this).apply {
            setPositiveButton(getString(R.string.isee), CancelDialogClickListener(this))
        }
    }

    /**
     * Cancels the given dialog when clicked.
     */
    private class CancelDialogClickListener internal constructor(private val dialog: CommonDialog) : View.OnClickListener {

        override fun onClick(view: View) {
            dialog.cancel()
        }
    }

    /**
     * Each edit overwrites the matching request field, so the request always holds the latest
     * text; unknown ids are ignored.
     */
    private val editTextListener = object : CommonEditLayout.IEditTextChangeListener {
        override fun handleText(editText: CommonEditLayout, s: String) {
            when (editText.id) {
                R.id.company_name -> {
                    uploadReq!!.name = s
                }
                R.id.bussiness_code -> {
                    uploadReq!!.businessLicense = s
                }
                R.id.legalman_phone -> {
                    uploadReq!!.corporationPhone = s
                }
                R.id.comm_channleno -> {
                    uploadReq!!.channelCode = s
                }
            }
        }
    }

    /**
     * Unregisters before super.onDestroy, mirroring the registration in initData.
     */
    override fun onDestroy() {
        DeviceInfo.unregister(this)
        super.onDestroy()
    }
}
