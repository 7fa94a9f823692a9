/*
 * Camera screen that shows a live preview, and on a capture_btn tap asks CameraCapturePresenter to
 * take a picture into camera_view and preview_image. When the presenter reports a saved file
 * through onImageSaved, the path goes back to the caller as the imgFilePath extra with RESULT_OK,
 * and the activity closes. The preview stops in onStop.
 */
package com.megvii.livenesslib.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.megvii.livenesslib.R
import com.megvii.livenesslib.capture.CameraCapturePresenter
import com.megvii.livenesslib.capture.ImageCaptureView
import com.torlenor.sxgphone.common.ui.BaseActivity
import kotlinx.android.synthetic.main.order_activity_takephoto.*

@Route(path = "/faceid/takePhoto")
class TakePhotoActivity : BaseActivity(), ImageCaptureView {

    private var presenter: CameraCapturePresenter? = null

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.order_activity_takephoto, viewGroup)
    }

    override fun initTitle() {
        titleBar.visibility = View.GONE
    }

    override fun initViews() {
        ARouter.getInstance().inject(this)
        presenter = CameraCapturePresenter(this, this)

        capture_btn.setOnClickListener {
            presenter!!.startCapture(camera_view, preview_image)
        }
    }


    override fun onResume() {

        // post waits until layout so the width is known. Height is the width times aspectRatio,
        // truncated; for example, 1000 px with a ratio of 0.5 gives 500.
        preview_image.post {
            val previewHeight = preview_image.width * aspectRatio
            preview_image.layoutParams.height = previewHeight.toInt()
            preview_image.requestLayout()
        }
        super.onResume()
    }

    override fun onImageSaved(imgFilePath: String) {
        val intent = Intent()
        intent.putExtra("imgFilePath", imgFilePath)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onStop() {
        camera_view.stopPreview()
        super.onStop()
    }

}
