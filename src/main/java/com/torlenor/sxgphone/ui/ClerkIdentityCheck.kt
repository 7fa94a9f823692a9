/*
 * Verifies a clerk's identity before the compliance agreement. The clerk captures the front and
 * back of an ID card through the /faceid/idcardResult route. The captured images come back to
 * getCaptureImage over EventBus, which also fills in the name and ID number. The liveness check is
 * started with the ID number and the front-image path, and its result arrives in onActivityResult,
 * which calls updateSubmitState. Submit is enabled only when a back image exists and liveness has
 * passed. A new front image resets that pass. A successful verifyClerk call moves on to
 * /app/cheatReject and closes this screen.
 */
package com.torlenor.sxgphone.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.appconstants.RequestCodeConstants
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.common.util.RxPermissionUtil
import com.torlenor.sxgphone.common.util.getDrawableCompat
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.showToast
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.network.AppServiceClient
import com.torlenor.sxgphone.network.request.ClerkVerificateReq
import kotlinx.android.synthetic.main.activity_clerindentitycheck.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.concurrent.TimeUnit

@Route(path = "/app/clerkidentitycheck")
class ClerkIdentityCheck : BaseActivity(), AddImageBtn.ImageSelectedListener {

    /**
     * 0 means the ID-card front (aib_idcard_right_image) and 1 means the back. It is set when the
     * capture screen is opened and again when its result arrives.
     */
    private var photoType: Int = 0
    private var capturing = true
    /**
     * True only after a liveness result with code -1. It goes back to false when a new front image
     * arrives. Together with the back image, it decides whether submit is enabled.
     */
    private var faceVerified = false
    /**
     * Path of the best liveness frame from the last liveness result. submit sends this file as
     * facepp.
     */
    private var faceImagePath = ""

    override fun createContentView(viewGroup: ViewGroup): View {
        rxPermissionUtil = RxPermissionUtil(this)
        // Registered here and unregistered in onDestroy, so each registration has a matching
        // release.
        DeviceInfo.register(this)
        return View.inflate(this, R.layout.activity_clerindentitycheck, viewGroup)
    }

    override fun initToolBar() {
        val bar = toolBar
        // The back arrow is hidden. The only toolbar action is the settings icon.
        bar.setTitle(R.string.clerk_check_str_titile).backImg.visibility = View.GONE
        bar.setRightIcon(R.mipmap.title_setting).apply {
            setOnClick {
                ARouter.getInstance()
                        .build("/app/setting")
                        .navigation(this@ClerkIdentityCheck, object : NavCallback() {
                            override fun onArrival(postcard: Postcard?) {}

                            override fun onFound(postcard: Postcard?) {}

                            override fun onLost(postcard: Postcard?) {}
                        })
            }
        }
    }

    override fun initData() {
        aib_idcard_right_image.withSelectedListener(this)
        aib_idcard_back_image.withSelectedListener(this)

        // throttleFirst drops any further clicks for delay seconds after one is handled, so a
        // quick double tap cannot open the liveness screen twice.
        RxView
                .clicks(btn_megliv)
                .throttleFirst(delay, TimeUnit.SECONDS)
                .subscribe({
                    // Liveness is launched only with an ID number and an existing front-image
                    // file, because both are passed to the liveness screen.
                    if (TextUtils.isEmpty(dpt_clerk_no.value)
                            || aib_idcard_right_image.mPath.isNullOrBlank()
                            || !File(aib_idcard_right_image.mPath).exists()) {

                        this.showToast(getString(R.string.clerk_check_str_idcardno_is_empty))
                    } else {
                        // The request code must match the branch in onActivityResult.
                        ARouter.getInstance()
                                .build("/faceid/liveness")
                                .withString("idcardNo", dpt_clerk_no.value)
                                .withString("idcardImg", aib_idcard_right_image.mPath)
                                .navigation(this, RequestCodeConstants.REQUEST_MEGLIVE)
                    }
                })

        btn_clerk_submit.setOnClick {
            submit()
        }
    }

    private fun submit() {
        when {
            // The checks run in order. If both files are missing, only the front-image message
            // appears.
            !File(aib_idcard_right_image.mPath).exists() -> this.showToast(getString(R.string.clerk_check_str_faceimg_not_found))
            !File(aib_idcard_back_image.mPath).exists() -> this.showToast(getString(R.string.clerk_ckeck_str_backimg_not_found))
            else -> {
                val req = ClerkVerificateReq()
                req.name = dpt_clerk_name.value ?: ""
                req.certNo = dpt_clerk_no.value ?: ""
                // The face file comes from the last liveness result, not from either ID-card
                // button.
                req.facepp = File(faceImagePath)
                // If isReqInfoComplete returns false, submit does nothing and shows no message.
                if (req.isReqInfoComplete()) {
                    AppServiceClient.verifyClerk(req, object : BaseResponseObserver(this@ClerkIdentityCheck) {
                        override fun onSuccess(response: BaseResponse<*>) {
                            this@ClerkIdentityCheck.showToastById(R.string.clerk_check_str_verificate_success)
                            // 认证成功后进入协议页并关闭本页
                            ARouter.getInstance()
                                    .build("/app/cheatReject")
                                    .navigation(this@ClerkIdentityCheck, object : NavCallback() {
                                        // This screen finishes only after the agreement route has
                                        // been reached, so a failed navigation leaves the clerk
                                        // here.
                                        override fun onArrival(postcard: Postcard?) {
                                            this@ClerkIdentityCheck.finish()
                                        }

                                        override fun onFound(postcard: Postcard?) {}

                                        override fun onLost(postcard: Postcard?) {}
                                    })
                        }
                    })
                }
            }
        }
    }

    /**
     * Either AddImageBtn calls this. It opens the capture screen with that button's photoType and
     * with gallery picking turned off. The captured image comes back through getCaptureImage,
     * which branches on the same 0 and 1 values.
     */
    override fun handleImageSelect(handleView: AddImageBtn, imagePath: String, imageFile: File, pickType: String) {
        when (handleView.id) {
            R.id.aib_idcard_back_image -> {
                photoType = 1
                val map: Map<String, Any> = mapOf(
                        Pair("photoType", photoType),
                        Pair("imgFilePath", imagePath),
                        Pair("canPickGalley", false))

                val postcard = ARouter.getInstance().build("/faceid/idcardResult")
                if (map.isNotEmpty()) {
                    postcard.with(map.toBundle())
                }
                postcard.navigation(this, object : NavCallback() {
                    override fun onArrival(postcard: Postcard?) {}

                    override fun onFound(postcard: Postcard?) {}

                    override fun onLost(postcard: Postcard?) {}
                })
            }
            R.id.aib_idcard_right_image -> {
                photoType = 0
                val map: Map<String, Any> = mapOf(
                        Pair("photoType", photoType),
                        Pair("imgFilePath", imagePath),
                        Pair("canPickGalley", false))

                val postcard = ARouter.getInstance().build("/faceid/idcardResult")
                if (map.isNotEmpty()) {
                    postcard.with(map.toBundle())
                }
                postcard.navigation(this, object : NavCallback() {
                    override fun onArrival(postcard: Postcard?) {}

                    override fun onFound(postcard: Postcard?) {}

                    override fun onLost(postcard: Postcard?) {}
                })
            }
        }
    }

    /**
     * 获取照片回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCaptureImage(result: CaptureImgBackResult?) {
        // A null result, or one whose file no longer exists, is ignored.
        result?.let { capResult ->
            with(File(capResult.imgPath)) {
                if (this.exists()) {
                    photoType = capResult.photoType
                    when (photoType) {
                        // A new front image cancels any earlier liveness pass, because liveness
                        // was started with the old front-image path. The recognised name and ID
                        // number, when present, overwrite the input fields.
                        0 -> {
                            capturing = true
                            updateSubmitState(false)
                            aib_idcard_right_image.setImage(this.path)
                            capResult.idcardResult?.apply {
                                dpt_clerk_name.value = this.name
                                dpt_clerk_no.value = this.idcardNo
                            }
                        }
                        // A back image only re-checks whether submit can be enabled; it leaves the
                        // face state unchanged.
                        1 -> {
                            aib_idcard_back_image.setImage(this.path)
                            btn_clerk_submit.isEnabled = !aib_idcard_back_image.mPath.isNullOrBlank() && faceVerified
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RequestCodeConstants.REQUEST_MEGLIVE -> {
                // Only the liveness request changes state. Other requests go straight to super.
                capturing = false
                // If data or its extras are null, faceVerified and the buttons stay as they were.
                data?.let { intent ->
                    intent.extras?.run {
                        val resCode = getInt("resultCode")
                        val resMsg = getString("resultMsg") ?: ""
                        faceImagePath = getString("bestImageFile") ?: ""

                        if (!resMsg.isNullOrBlank()) {
                            this@ClerkIdentityCheck.showToast(resMsg)
                        }

                        // An extra resultCode of -1 counts as a pass. Any other value, for example
                        // 0, leaves faceVerified false and enables the liveness button again.
                        updateSubmitState(-1 == resCode)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 更新可否提交的状态
     */
    private fun updateSubmitState(verified: Boolean) {
        faceVerified = verified

        btn_megliv.apply {
            // After a pass, liveness cannot be run again until a new front image resets the state.
            isEnabled = !faceVerified

            // A check mark is shown at the button's right edge while verified and removed
            // otherwise.
            setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    if (verified) {
                        this@ClerkIdentityCheck.getDrawableCompat(R.mipmap.icon_check_right)
                    } else {
                        null
                    },
                    null)
        }

        // Uses the same rule as the back-image branch of getCaptureImage. For example, a liveness
        // pass with no back image still keeps submit disabled.
        btn_clerk_submit.isEnabled = !aib_idcard_back_image.mPath.isNullOrBlank() && faceVerified
    }

    override fun onDestroy() {
        // Releases the registration made in createContentView before the base class tears down.
        DeviceInfo.unregister(this)
        super.onDestroy()
    }
}
