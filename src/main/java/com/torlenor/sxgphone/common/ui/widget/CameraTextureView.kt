/*
 * Shows a live camera preview on a TextureView and captures still photos. When the surface becomes
 * available, it requests camera permission through the hosting BaseActivity, opens the camera,
 * sets the display orientation, chooses preview and picture sizes from the screen size, and starts
 * preview and autofocus. When the surface is destroyed, it releases the camera. Tapping the view
 * restarts autofocus. takePicture decodes the JPEG, scales it against the preview size and rotates
 * it before passing it to a callback.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.Camera.Size
import android.os.Build
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.TextureView.SurfaceTextureListener
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.RxPermissionUtil
import com.torlenor.sxgphone.common.util.ScreenUtil
import java.util.Collections

/**
 * 相机预览与拍照控件
 */

class CameraTextureView(context: Context, private val attrs: AttributeSet) : TextureView(context, attrs), SurfaceTextureListener {
    private val TAG = CameraTextureView::class.java.simpleName
    private lateinit var mContext: Context
    /**
     * Set from the camera_id attribute, defaulting to the back-facing constant, and passed to
     * Camera.open and getCameraInfo as the camera index.
     */
    private var cameraId = 0
    private var screenWidth = 0
    private var screenHeight = 0
    private var previewSize: Size? = null
    private var hasAutoFocus = false

    private var camera: Camera? = null


    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        AppLogger.error(TAG, "onSurfaceTextureAvailable")
        (mContext as BaseActivity).rxPermissionUtil.requestCameraPermission(object : RxPermissionUtil.CheckResult {
            override fun isGranted() {
                try {
                    camera = Camera.open(cameraId)
                    camera?.let {
                        it.setDisplayOrientation(getCameraAngle())

                        // Orientation and preview texture are set, and parameters applied, before
                        // startPreview, so the preview runs at the chosen size. Autofocus is
                        // started only once the preview is running.
                        it.setPreviewTexture(surface)
                        applyParameters()
                        it.startPreview()
                        startAutoFocus()
                        requestLayout()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })


    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        AppLogger.error(TAG, "onSurfaceTextureDestroyed")
        // Setting camera to null afterwards makes startAutoFocus and stopPreview skip the released
        // camera.
        if (null != camera) {
            camera!!.setPreviewCallback(null)
            camera!!.stopPreview()
            camera!!.release()
            camera = null
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true
    }

    /**
     * Returns clockwise degrees for setDisplayOrientation. A back camera with sensor orientation
     * 90 on an unrotated display gives (90 - 0 + 360) % 360 = 90. A front camera with orientation
     * 270 gives 270, then (360 - 270) % 360 = 90; the second step accounts for the mirrored front
     * preview. Without an Activity context, the result stays 90.
     */
    fun getCameraAngle(): Int {
        var rotateAngle = 90
        val info = CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        if (mContext is Activity) {
            val wm = (mContext as Activity).windowManager
            val display = wm.defaultDisplay
            var degrees = 0
            when (display.rotation) {
                Surface.ROTATION_0 -> degrees = 0
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }

            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                rotateAngle = (info.orientation + degrees) % 360
                rotateAngle = (360 - rotateAngle) % 360
            } else {
                rotateAngle = (info.orientation - degrees + 360) % 360
            }
        }
        AppLogger.error(TAG, "相机拍照角度=" + rotateAngle)
        return rotateAngle
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Placed after the field declarations because initializers run in declaration order; otherwise
     * cameraId = 0 would overwrite the value initialize reads.
     */
    init {
        initialize(context)
        surfaceTextureListener = this
        setOnClickListener { startAutoFocus() }
    }

    private fun initialize(context: Context) {
        mContext = context
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraTextureView)
            cameraId = typedArray.getInt(R.styleable.CameraTextureView_camera_id, CameraInfo.CAMERA_FACING_BACK)
            typedArray.recycle()
        }
        // The screen size is read once here and later used by applyParameters as the preview
        // target.
        val size = ScreenUtil.getScreenSize(context)
        screenWidth = size[0]
        screenHeight = size[1]
        hasAutoFocus = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS) //检查是否支持自动对焦

        AppLogger.error(TAG, "屏幕分辨率：width=$screenWidth-------height=$screenHeight")
    }


    /**
     * Cancels any focus pass in progress, then starts a new one only if FOCUS_MODE_AUTO is
     * supported. The same parameters object goes to the callback, so it can switch modes after
     * focusing.
     */
    private fun startAutoFocus() {
        try {
            camera?.let {
                it.cancelAutoFocus()
                val parameters = it.parameters
                if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                    it.parameters = parameters
                    it.autoFocus(CameraTextureAutoFocusCallback(parameters, it, this))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 拍照，并通过回调返回图片
     */
    fun takePicture(callback: CaptureImgCallback?) {
        try {
            // Taking a picture stops the preview, so the callback restarts it even when no
            // callback was given. A null camera makes the !! throw, and that exception is only
            // printed.
            camera!!.takePicture(null, null, Camera.PictureCallback { data, camera ->
                if (null != callback) {
                    // Treats cameraId equal to the front-facing constant as the front camera.
                    val bitmap = decodePhoto(data, camera, cameraId == CameraInfo.CAMERA_FACING_FRONT)
                    callback.handleCaptureImg(bitmap)
                }
                this@CameraTextureView.camera!!.startPreview()
            })
            // Logged as soon as capture is requested, before the picture callback runs.
            AppLogger.error(TAG, "拍照完成")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun stopPreview() {
        camera?.stopPreview()
    }

    /**
     * Scales by the larger of the preview/photo ratios, so both sides end up at least
     * preview-sized. Example: a preview of 1920x1080 and a photo of 4000x3000 give scaleWidth 0.48
     * and scaleHeight 0.36, so the scale is 0.48 and the result is 1920x1440; rotating by 90 then
     * gives 1440x1920.
     */
    fun decodePhoto(data: ByteArray, camera: Camera, isFrontCamera: Boolean): Bitmap {
        val pSize = camera.parameters.previewSize
        val previewWidth = pSize.width
        val previewHeight = camera.parameters.previewSize.height

        val orientationBitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        AppLogger.error(TAG, "拍照原图大小，width=" + orientationBitmap.width + "----height=" + orientationBitmap.height)


        val orientationWidth = orientationBitmap.width.toFloat()
        val orientationHeight = orientationBitmap.height.toFloat()

        val scaleWidth = previewWidth / orientationWidth
        val scaleHeight = previewHeight / orientationHeight
        val scale = if (scaleWidth < scaleHeight) scaleHeight else scaleWidth

        val matrix = Matrix()
        matrix.reset()
        matrix.postScale(scale, scale) //设置等比例缩放
        val scaledBitmap = Bitmap.createBitmap(orientationBitmap, 0, 0, orientationBitmap.width, orientationBitmap.height,
                matrix, true)

        //2.2旋转图片
        matrix.reset()
        // The rotation is fixed at ±90 by camera facing and does not use getCameraAngle.
        if (isFrontCamera) {
            //如果是前置镜头
            matrix.setRotate(-90f)
        } else {
            //后置镜头
            matrix.setRotate(90f)
        }
        val selfBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)

        AppLogger.error("拍照临时图片大小", "width=" + selfBitmap.width + "-------height=" + selfBitmap.height)

        try {
            orientationBitmap.recycle()
        } catch (e: Exception) {
        }


        return selfBitmap
    }


    private fun applyParameters() {
        val parameters = camera!!.parameters
        val supportedFlashModes = parameters.supportedFlashModes//2、得到所有的闪光模式
        val flashMode = parameters.flashMode
        // Without a flash-mode list the flash is left alone; sizes and JPEG quality still apply.
        if (supportedFlashModes != null && Camera.Parameters.FLASH_MODE_OFF != flashMode) {
            //3.1、如果初始模式不是关闭闪光
            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                //3.2、先判断手机设备上该模式能不能用再进一步操作
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
        }

        val supportedPreviewSizes = parameters.supportedPreviewSizes//支持的预览分辨率
        // Screen height is passed as the target width, so the long side is matched against size
        // widths. A 1080x1920 screen targets 1920x1080.
        this.previewSize = findBestSize(supportedPreviewSizes, screenHeight, screenWidth)//获取支持的和屏幕比例一致的预览尺寸

        val supportedPictureSizes = parameters.supportedPictureSizes//获取相机支持的图像分辨率
        // Prefers a picture size identical to the preview size. Otherwise it picks the nearest by
        // area and aspect ratio. pictureSize lives in the companion object, so every instance
        // shares its last value.
        pictureSize = findMatchingSize(supportedPictureSizes, this.previewSize)
        if (null == pictureSize) {
            pictureSize = findBestSize(supportedPictureSizes, this.previewSize!!.width, this.previewSize!!.height)
        }

        parameters.setPictureSize(pictureSize!!.width, pictureSize!!.height)
        AppLogger.error(TAG, "相机拍摄尺寸w===" + parameters.pictureSize.width + ",h===" + parameters.pictureSize.height)

        parameters.setPreviewSize(this.previewSize!!.width, this.previewSize!!.height)
        AppLogger.error(TAG, "最佳预览尺寸width=" + parameters.previewSize.width + "-----height=" + parameters.previewSize.height)
        // Every change above is written back in this one assignment, so they take effect together.
        parameters.jpegQuality = 80
        camera!!.parameters = parameters
    }

    /**
     * Returns the first size whose width and height both equal the given size. Returns null for a
     * null or empty list, or when there is no match.
     */
    private fun findMatchingSize(sizeList: List<Size>?, size: Size?): Size? {
        var best: Size? = null

        if (sizeList != null && !sizeList.isEmpty()) {
            for (current in sizeList) {
                if (size!!.width == current.width && size.height == current.height) {
                    best = current
                    break
                }
            }
        }
        return best
    }

    /**
     * Sorts the list in place by closeness of area, then takes the first size at least as tall as
     * the target and within 0.2 of its ratio. If none qualifies, it falls back to the closest
     * ratio at any size. Example: for a 1920x1080 target, 1920x1080 sorts first and is accepted.
     */
    private fun findBestSize(sizeList: List<Size>, targetWidth: Int, targetHeight: Int): Size? {
        Collections.sort(sizeList, SizeAreaComparator(targetWidth, targetHeight))
        var best: Size? = null
        val targetRatio = targetWidth.toFloat() / targetHeight.toFloat()
        for (current in sizeList) {
            if (current.height >= targetHeight && isAspectMatch(current, targetRatio)) {
                best = current
                break
            }
        }

        return best ?: findClosestAspectSize(sizeList, targetRatio)
    }

    private fun isAspectMatch(size: Size, aspectRatio: Float): Boolean {
        // Example: 1440x1080 has a ratio of 1.333, which is 0.444 away from 1.778, so it is
        // rejected.
        if (Math.abs(size.width.toFloat() / size.height - aspectRatio).toDouble() > 0.2) {
            return false
        }
        return true
    }

    private fun findClosestAspectSize(sizeList: List<Size>, targetRatio: Float): Size {
        // The gap starts at 100, so the first size is always taken initially. The strict < keeps
        // the earliest size on ties, which after sorting is the one closest in area.
        var gap = 100f
        var previewIndex = 0
        for (i in sizeList.indices) {
            val size = sizeList[i]
            val w = size.width
            val h = size.height
            val r = w.toFloat() / h
            if (Math.abs(targetRatio - r) < gap) {
                gap = Math.abs(targetRatio - r)
                previewIndex = i
            }
        }

        return sizeList[previewIndex]
    }

    /**
     * 用来给图片大小排序
     */
    private class SizeAreaComparator(private val targetWidth: Int, private val targetHeight: Int) : Comparator<Size> {

        override fun compare(lhs: Size, rhs: Size): Int {
            return compareByTargetArea(lhs, rhs)
        }

        fun compareByTargetArea(lhs: Size, rhs: Size): Int {
            // Negative when lhs is closer in area to the target. For a 1920x1080 target
            // (2,073,600), 1920x1080 has a gap of 0 and 1280x720 a gap of 1,152,000, so 1920x1080
            // sorts first.
            return Math.abs(lhs.width * lhs.height - targetWidth * targetHeight) - Math.abs(rhs.width * rhs.height - targetWidth * targetHeight)
        }
    }

    /**
     * Holds the parameters from startAutoFocus and writes changes to the camera it was built with,
     * not the one the callback receives.
     */
    private class CameraTextureAutoFocusCallback(private val parameters: Camera.Parameters, private val camera: Camera, private val view: CameraTextureView) : Camera.AutoFocusCallback {

        override fun onAutoFocus(success: Boolean, camera: Camera?) {
            // After a successful focus, switches to continuous picture focus where the camera
            // supports it, except on one device model that keeps auto mode.
            if (success) {
                camera!!.cancelAutoFocus()
                if (Build.MODEL == "KORIDY H30") {
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                    this.camera.parameters = parameters
                } else if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                    this.camera.parameters = parameters
                }
            } else {
                AppLogger.error(view.TAG, "autofous fail")
            }
        }
    }

    companion object {
        private var pictureSize: Size? = null
    }


    /**
     * takePicture passes the scaled and rotated bitmap to handleCaptureImg.
     */
    interface CaptureImgCallback {
        fun handleCaptureImg(bitmap: Bitmap)
    }
}
