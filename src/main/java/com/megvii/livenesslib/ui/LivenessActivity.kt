/*
 * Opens the front camera once permission is granted, starts the preview when the texture surface
 * becomes available, and hands every preview frame to a Detector. The detector works through three
 * actions in order; each success moves step forward, updates the tip and the progress ring, and
 * returns the next action. After the last action it calls verify. verify saves the detector's best
 * image and uploads it with the ID card image. Every outcome, including a detection failure, ends
 * through finishWith. onPause releases the camera; onDestroy releases the detector.
 */
package com.megvii.livenesslib.ui

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.megvii.livenessdetection.DetectionConfig
import com.megvii.livenessdetection.DetectionFrame
import com.megvii.livenessdetection.Detector
import com.megvii.livenesslib.R
import com.megvii.livenesslib.network.FaceIdRetrofit
import com.megvii.livenesslib.network.request.MegLiveVerifyReq
import com.megvii.livenesslib.network.response.MegLiveVerifyResult
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.RxPermissionUtil
import com.torlenor.sxgphone.common.util.applySchedulers
import kotlinx.android.synthetic.main.liveness_layout.*
import java.io.File

/**
 * Face liveness: the user performs the actions in front of the front camera, then the best face image is
 * compared with the ID card photo. Answers extras resultCode (-1 = passed), resultMsg and bestImageFile.
 */
@Route(path = "/faceid/liveness")
class LivenessActivity : BaseActivity(), TextureView.SurfaceTextureListener, Camera.PreviewCallback,
    Detector.DetectionListener {

    @Autowired(name = "idcardNo")
    @JvmField
    var idcardNo: String? = null

    @Autowired(name = "idcardImg")
    @JvmField
    var idcardImg: String? = null

    /**
     * actions and tips are parallel arrays indexed by step, so they must stay the same length:
     * onDetectionSuccess reads tips[step] for each action it moves to.
     */
    private val actions = arrayOf(Detector.DetectionType.BLINK, Detector.DetectionType.MOUTH, Detector.DetectionType.POS_YAW)
    private val tips = intArrayOf(R.string.liveness_blink, R.string.liveness_mouth, R.string.liveness_yaw)
    /**
     * Number of completed actions, from 0 up to actions.size; actions.size means all of them
     * passed.
     */
    private var step = 0
    private var camera: Camera? = null
    private lateinit var detector: Detector

    override fun shouldInjectRoutes() = true

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.liveness_layout, viewGroup)
    }

    override fun initTitle() {
        titleBar.visibility = View.GONE
    }

    override fun initViews() {
        liveness_texture.surfaceTextureListener = this
        // The detector is created with a timeout of 10000 and starts on the first action, with the
        // first tip shown.
        detector = Detector(this, DetectionConfig.Builder().setDetectionTimeout(10000).build())
        detector.setDetectionListener(this)
        liveness_tip.setText(tips[0])
        detector.changeDetectionType(actions[0])
    }

    override fun onResume() {
        super.onResume()
        rxPermissionUtil.requestCameraPermission(object : RxPermissionUtil.CheckResult {
            override fun isGranted() {
                // Opens the camera only when none is held, because onResume runs again after every
                // onPause, and onPause releases the camera and nulls it.
                if (camera == null) camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT)
            }
        })
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // If permission has not yet produced a camera when the surface appears, camera is null and
        // no preview starts here.
        camera?.run {
            // Rotates only the on-screen preview. The raw frames sent to the detector get their
            // own rotation of 270 in onPreviewFrame.
            setDisplayOrientation(90)
            setPreviewTexture(surface)
            setPreviewCallback(this@LivenessActivity)
            startPreview()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onPreviewFrame(data: ByteArray, cam: Camera?) {
        // Returns early once onPause has nulled the camera. Otherwise the preview size supplies
        // the frame's width and height.
        val size = camera?.parameters?.previewSize ?: return
        detector.doDetection(data, size.width, size.height, 270)
    }

    override fun onFrameDetected(timeout: Long, frame: DetectionFrame) {
        // Scales the detector's timeout value by 100 for the bar; for example, 7300 shows as 73.
        liveness_progress.progress = (timeout / 100).toInt()
    }

    override fun onDetectionSuccess(frame: DetectionFrame): Detector.DetectionType {
        // step now points at the next action. The ring shows step*100/3 with integer division, so
        // it reads 33, then 66, then 100.
        step++
        liveness_rotater.progress = step * 100 / actions.size
        // The returned type goes back to the detector as the next action. After the third success,
        // verify runs and DONE is returned.
        if (step < actions.size) {
            liveness_tip.setText(tips[step])
            return actions[step]
        }
        verify()
        return Detector.DetectionType.DONE
    }

    override fun onDetectionFailed(type: Detector.DetectionFailedType) {
        // Every failure type ends the activity with code 0, the timeout message and no image path.
        finishWith(0, getString(R.string.liveness_timeout), "")
    }

    /** Compares the best face image with the ID card photo; the 1e-4 threshold decides. */
    private fun verify() {
        // The !! on image_best throws if the detector's data has no best image.
        val data = detector.faceIDDataStruct
        // The timestamp in the file name gives each attempt its own file in cacheDir.
        val best = File(cacheDir, "meglive_best_${System.currentTimeMillis()}.bmp")
        best.writeBytes(data.images["image_best"]!!)
        val req = MegLiveVerifyReq()
        req.delta = data.delta
        req.image_best = best
        req.image_ref1 = File(idcardImg ?: "")
        FaceIdRetrofit.service.megliveVerify(req.setMultiPartReq(req)).applySchedulers().subscribe(object :
            LoadingObserver<MegLiveVerifyResult>(this) {
            override fun onResult(result: MegLiveVerifyResult?) {
                val ref = result?.result_ref1
                // Passes only when result_ref1 exists and its confidence reaches the `_$1e4`
                // threshold. Without thresholds the bar is 100f. For example, confidence 80
                // against a threshold of 74 passes, but with thresholds missing it fails.
                val passed = ref != null && ref.confidence >= (ref.thresholds?.`_$1e4` ?: 100f)
                finishWith(if (passed) -1 else 0,
                    getString(if (passed) R.string.liveness_success else R.string.liveness_not_match), best.path)
            }

            override fun onFailed() {
                // A failed request is reported as a mismatch, not as a network error, and still
                // returns the saved image path.
                finishWith(0, getString(R.string.liveness_not_match), best.path)
            }
        })
    }

    /**
     * The activity result is always RESULT_OK; callers must read the resultCode extra for the
     * outcome.
     */
    private fun finishWith(code: Int, msg: String, bestImageFile: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra("resultCode", code).putExtra("resultMsg", msg)
            .putExtra("bestImageFile", bestImageFile))
        finish()
    }

    override fun onPause() {
        // The preview callback is cleared before release, so frames stop reaching onPreviewFrame.
        // Nulling camera makes the next onResume open a fresh one.
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        super.onPause()
    }

    override fun onDestroy() {
        // The detector lives from initViews until here, while the camera is reopened on every
        // resume.
        detector.release()
        super.onDestroy()
    }
}
