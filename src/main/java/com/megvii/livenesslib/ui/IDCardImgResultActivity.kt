/*
 * Runs ID-card OCR on an image whose path and photo type arrive as route extras, shows the parsed
 * fields, and lets the user retake the picture or use the result. initViews injects the extras,
 * builds the presenter and starts recognition, and the presenter answers through
 * onFrontSideRecognized, onBackSideRecognized or onError. Those callbacks store captureResult and
 * enable the use button, and onClick reads both. Retaking clears the views, and the picker's
 * onImagePicked callback swaps in the new path and recognizes again.
 */
package com.megvii.livenesslib.ui

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.megvii.livenesslib.R
import com.megvii.livenesslib.capture.IdCardOcrPresenter
import com.megvii.livenesslib.capture.IdCardOcrView
import com.megvii.livenesslib.network.response.IDCardOcrResponse
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.megvii.livenesslib.pojo.IdcardNavParcelable
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.PickImageHelper
import kotlinx.android.synthetic.main.order_activity_idcardresult.*
import java.io.File

/**
 * Shows the captured card image, runs OCR on it and hands the result on through DeviceInfo.post
 * when "use" is tapped.
 */
@Route(path = "/faceid/idcardResult")
class IDCardImgResultActivity : BaseActivity(), IdCardOcrView,
    PickImageHelper.ImagePickedListener {

    /**
     * The generated injector fills this from the intent and keeps 0 when the extra is absent.
     */
    @Autowired(name = "photoType")
    @JvmField
    var photoType: Int = 0

    @Autowired(name = "imgFilePath")
    @JvmField
    var imgFilePath: String? = null

    /**
     * Passed to showImageSource when retaking, to decide whether the gallery is offered.
     */
    @Autowired(name = "canPickGalley")
    @JvmField
    var canPickGalley: Boolean = true

    private lateinit var presenter: IdCardOcrPresenter
    private var protectScreen = false
    /**
     * Only the OCR callbacks set this, so a tap on use does nothing until some side has been
     * recognized.
     */
    private var captureResult: CaptureImgBackResult? = null

    override fun shouldSecureScreen(): Boolean {
        return protectScreen
    }

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.order_activity_idcardresult, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.idcardresult_str_title)
    }

    override fun initViews() {
        // Must run first, because photoType and imgFilePath are read from the intent here.
        ARouter.getInstance().inject(this)
        presenter = IdCardOcrPresenter(this, this)
        // photo type 1 shows no OCR text fields
        if (photoType == 1) {
            idcard_ocrresult.visibility = View.GONE
        } else {
            idcard_ocrresult.visibility = View.VISIBLE
        }
        GlideUtil.loadImage(imgFilePath, idcard_image)
        // imgFilePath must be non-null at this point, which the !! asserts.
        presenter.recognizeIdCard(File(imgFilePath!!), photoType) // 识别身份证
    }

    override fun onImagePicked(view: View?, imagePath: String, imageFile: File, pickType: String) {
        // The new path replaces the old one, so the next captureResult refers to the picked image.
        imgFilePath = imagePath
        presenter.recognizeIdCard(File(imgFilePath!!), photoType) // 识别身份证
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.capture_again -> {
                basePresenter.pickHelper.setOnImagePickedListener(this)
                basePresenter.pickHelper.showImageSource(idcard_image, canPickGalley, true, true)
                // Reading this property runs its getter, which clears the shown fields and
                // disables use until a new OCR result arrives.
                resetResultViews
            }
            R.id.use -> captureResult?.let {
                // photo type 0 needs a valid ID card number before use
                if (photoType == 0) {
                    val idCardNo = idcard_no.value
                    // An invalid number makes the tap a no-op, and the screen stays open.
                    if (FormValidator.isValidIdNo(idCardNo)) {
                        DeviceInfo.post(it)
                        finish()
                    }

                } else {
                    DeviceInfo.post(it)
                    finish()
                }
            }
        }
    }

    /**
     * A Unit-typed property whose getter does the reset, so every read clears the views again.
     */
    private val resetResultViews: Unit
        get() {
            idcard_image.setImageBitmap(null)
            idcard_name.value = ""
            idcard_no.value = ""
            idcard_address.text = ""
            idcard_gender.value = ""
            idcard_nation.value = ""
            use.isEnabled = false
        }

    override fun onFrontSideRecognized(info: IDCardOcrResponse.CardInfo?) {
        info?.let {
            val result = IdcardNavParcelable(
                it.name,
                it.id_card_number,
                it.address,
                it.gender,
                it.race,
                it.birthday
            )
            // Enabling follows isInfoComplete, so an incomplete front-side read leaves use
            // disabled.
            use.isEnabled = result.isInfoComplete()
            // Pairs the current photoType and path with the parsed fields.
            captureResult = CaptureImgBackResult(photoType, imgFilePath).also { captured ->
                captured.idcardResult = result
            }
            idcard_name.value = result.name
            idcard_no.value = result.idcardNo
            idcard_address.text = result.address
            idcard_gender.value = result.gender
            idcard_nation.value = result.nation
        }
    }

    override fun onBackSideRecognized(info: IDCardOcrResponse.CardInfo?) {
        info?.let {
            // The back side has no completeness check: any non-null info enables use, and the
            // result carries no idcardResult.
            use.isEnabled = true
            captureResult = CaptureImgBackResult(photoType, imgFilePath)
            AppLogger.error("ocrIDCardBackSuccess", "签发机关=${it.issued_by}")
        }
    }

    override fun onError(errMsg: String?) {
        // A null or empty message shows no toast.
        errMsg?.let {
            if (!TextUtils.isEmpty(it)) {
                BaseApplication.instance.showToast(it)
            }
        }
    }
}
