/*
 * Shows a bank card photo whose path is injected by the router and sends the file to the OCR
 * presenter. It fills the card number field, grouped in fours, and the bank name field from the
 * recognition result. Edits to both fields are mirrored into bankCardNav through editTextListener,
 * which enables the use button only while both are non-blank. Pressing use strips the spaces,
 * attaches the card to a result of photo type 2 and, if FormValidator accepts the number, finishes
 * and posts the result. Capture again clears the screen and opens the image picker, and a newly
 * picked image is recognized afresh.
 */
package com.megvii.livenesslib.ui

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.megvii.livenesslib.R
import com.megvii.livenesslib.capture.BankCardOcrCallback
import com.megvii.livenesslib.capture.BankCardOcrPresenter
import com.megvii.livenesslib.network.response.BankCardOcrResponse
import com.megvii.livenesslib.pojo.BankCardNavParcelable
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.common.util.FormValidator
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.PickImageHelper
import java.io.File

@Route(path = "/faceid/bankResult")
class BankCardImgResultActivity : BaseActivity(), View.OnClickListener,
    BankCardOcrCallback, PickImageHelper.ImagePickedListener {

    @JvmField
    @Autowired(name = "imgFilePath")
    var imgFilePath: String? = null

    private lateinit var presenter: BankCardOcrPresenter
    var isPhotoTaken: Boolean = false

    private var captureResult: CaptureImgBackResult? = null
    private var bankCardNav: BankCardNavParcelable? = null

    @JvmField
    @Autowired(name = "canPickGalley")
    var canPickGallery = true

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.order_activity_bankcard_result, viewGroup)
    }

    override fun initTitle() {
        toolbar.setTitle(R.string.str_take_photo)
    }

    override fun initViews() {
        // Injection must come first: until it runs, imgFilePath is still null, and the !! below
        // would throw.
        ARouter.getInstance().inject(this)
        // The activity is passed to the presenter as its BankCardOcrCallback, so results come back
        // to the callback methods below.
        presenter = BankCardOcrPresenter(this, this)

        findViewById<CommonEditLayout>(R.id.bankcard_no).setEditTextChangeListener(editTextListener)
        findViewById<CommonEditLayout>(R.id.bank_name).setEditTextChangeListener(editTextListener)
        findViewById<Button>(R.id.bankimg_use).setOnClickListener(this)
        findViewById<Button>(R.id.bankimg_capture_again).setOnClickListener(this)
        GlideUtil.loadImage(imgFilePath, findViewById(R.id.bankcard_image))
        presenter.recognizeBankCard(File(imgFilePath!!))
        // Starts empty; the text listener fills it as the fields change, so it holds what the user
        // sees rather than the raw OCR output.
        bankCardNav = BankCardNavParcelable()
        captureResult = CaptureImgBackResult(2, imgFilePath)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bankimg_capture_again -> {
                basePresenter.pickImageHelper.setOnImagePickedListener(this@BankCardImgResultActivity)
                basePresenter.pickImageHelper.showImageSource(findViewById(R.id.bankcard_image), canPickGallery, true, true)
                findViewById<ImageView>(R.id.bankcard_image).setImageBitmap(null)
                findViewById<CommonEditLayout>(R.id.bank_name).values = ""
                findViewById<CommonEditLayout>(R.id.bankcard_no).values = ""
                // Stays disabled until both fields hold text again, at which point the text
                // listener re-enables it.
                findViewById<Button>(R.id.bankimg_use).isEnabled = false
            }
            R.id.bankimg_use -> {
                captureResult?.run result@{
                    bankCardNav?.run {
                        // The displayed number carries a space after every four digits, so the
                        // spaces are removed before validation; for example, "6222 0200 1" becomes
                        // "622202001".
                        cardno = cardno?.replace(" ", "")
                    }

                    bankcardResult = bankCardNav

                    // An invalid number leaves the screen open with no message.
                    if (FormValidator.isValidBankCard(bankCardNav?.cardno)) {
                        finish()
                        DeviceInfo.post(this@result)
                    }
                }
            }
        }
    }

    override fun onImagePicked(imageView: View?, imagePath: String, imageFile: File, pickType: String) {
        imgFilePath = imagePath
        // Keeps the result's path in step with the new image, so a later use reports the picked
        // file.
        captureResult?.imgPath = imagePath
        presenter.recognizeBankCard(File(imgFilePath!!))
    }

    override fun onError(error: String?) {
        // Null or empty errors produce no toast.
        if (!TextUtils.isEmpty(error)) {
            BaseApplication.app.showToast(error!!)
        }
    }

    override fun onBankCardRecognized(bankCardInfo: BankCardOcrResponse.BankCardInfo?) {
        if (bankCardInfo != null) {
            bankCardInfo.number?.let { s ->
                val buffer = StringBuffer()//StringBuffer是线程安全(监视器锁)
                // Each fourth index closes the previous group; the leftover digits are added on
                // the next step. Trace for "6222020012": at i=4 the loop appends "6222 " and at
                // i=8 it appends "0200 ". The buffer then holds 8 digits, so the remainder "12" is
                // appended, giving "6222 0200 12".
                for (i in 0 until s.length) {
                    if (i >= 4 && i % 4 == 0) {
                        buffer.append(s.substring(i - 4, i)).append(" ")
                        AppLogger.error("新的银行卡号", "= $buffer")
                    }
                }
                // The start index is the count of digits already grouped. With exactly 8 digits,
                // the loop stops at i=7 with only "6222 " appended, and this step adds "0200". An
                // empty number appends nothing.
                buffer.append(s.substring(buffer.toString().replace(" ", "").length, s.length))
                findViewById<CommonEditLayout>(R.id.bankcard_no).values = buffer.toString().trim()
                AppLogger.error(
                    "显示的银行卡号",
                    "= ${findViewById<CommonEditLayout>(R.id.bankcard_no).values}*********************"
                )
            }
            findViewById<CommonEditLayout>(R.id.bankcard_no).editText.requestFocus()

            // Places the cursor after the last character so the user can keep typing at the end.
            findViewById<CommonEditLayout>(R.id.bankcard_no).editText.setSelection(findViewById<CommonEditLayout>(R.id.bankcard_no).values!!.length)
            // A response without a bank name leaves the field empty for the user to fill in.
            findViewById<CommonEditLayout>(R.id.bank_name).values = bankCardInfo.bank
        }

    }

    /**
     * Initialized when the activity is constructed, so it exists before initViews attaches it to
     * the fields.
     */
    private val editTextListener = object : CommonEditLayout.IEditTextChangeListener {
        override fun handleText(editText: CommonEditLayout, text: String) {
            when (editText.id) {
                R.id.bankcard_no -> {
                    bankCardNav?.run {
                        cardno = text
                    }
                }
                R.id.bank_name -> {
                    bankCardNav?.run {
                        bankName = text
                    }
                }
            }
            // The button is enabled only when both the bank name and the card number hold
            // non-blank text.
            findViewById<Button>(R.id.bankimg_use).isEnabled = !(bankCardNav?.bankName.isNullOrBlank() ||
                    bankCardNav?.cardno.isNullOrBlank())
        }
    }
}
