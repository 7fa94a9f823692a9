/*
 * Takes a picture from a camera view, crops it to the area under an overlay image view, rotates it
 * and saves it to a file. It then compresses that file and passes the compressed file's path to
 * the view. Cropping and saving run in an Observable that is subscribed on the io scheduler and
 * observed on the main thread. Compression starts only after a file arrives.
 */
package com.megvii.livenesslib.capture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.widget.ImageView
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.ui.widget.CameraTextureView
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.FileUtils
import com.torlenor.sxgphone.common.util.LubanCompressUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class CameraCapturePresenter(private val mContext: Activity, private val view: ImageCaptureView) {

    private var previewBitmap: Bitmap? = null

    /**
     * desc 开始拍照
     */
    fun startCapture(cameraView: CameraTextureView, previewImage: ImageView){
        cameraView.takePicture(object : CameraTextureView.CaptureImgCallback{
            override fun handleCaptureImg(img: Bitmap) {
                Observable.create(object : ObservableOnSubscribe<File>{
                    override fun subscribe(emitter: ObservableEmitter<File>) {
                        val showRect = Rect()
                        previewImage.getGlobalVisibleRect(showRect)

                        AppLogger.error("取景框位置尺寸","left=${showRect.left}-----top=${showRect.top}-----" +
                                "width=${showRect.width()}-----height=${showRect.height()}")

                        // The scale maps view coordinates to picture pixels and uses the smaller
                        // of the two axis ratios. For example, a 1080x1920 picture in a 540x800
                        // view gives ratios 2.0 and 2.4, so the scale is 2.0.
                        val widthRatio = img.width.toFloat() / cameraView.width
                        val heightRatio = img.height.toFloat() / cameraView.height
                        val scale  = if (widthRatio<heightRatio) widthRatio else heightRatio

                        // The crop uses the overlay's bounds within its parent, multiplied by the
                        // scale. Bitmap.createBitmap throws if the scaled rectangle extends past
                        // the picture.
                        previewBitmap = Bitmap.createBitmap(img,(previewImage.left*scale).toInt(),(previewImage.top*scale).toInt(),(previewImage.width*scale).toInt(),
                            (previewImage.height*scale).toInt())
                        previewBitmap?.let { bitmap ->
                            AppLogger.error("CameraTextureView","预览图裁剪后尺寸：width=${bitmap.width}-------height=${bitmap.height}")
                            val matrix = Matrix()
                            // Rotates the crop 90 degrees counterclockwise. The filter flag
                            // smooths the rotated bitmap.
                            matrix.setRotate(-90f)
                            val targetBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.width,bitmap.height,matrix,true)
                            val file = FileUtils.saveBitmap(targetBitmap)
                            // All three bitmaps are recycled once the file is written, so none of
                            // them may be used afterwards.
                            targetBitmap.recycle()
                            bitmap.recycle()
                            img.recycle()
                            // If saveBitmap returns null, the !! throws, and Observable.create
                            // routes that error to the observer's onError. Only one item is
                            // emitted, and onComplete is never called.
                            emitter.onNext(file!!)
                        }

                    }

                }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : LoadingObserver<File>(mContext,false) {
                        override fun onResult(result: File?) {
                            if (null != result){
                                // The view receives the path of the compressed file, not the path
                                // of the saved original.
                                LubanCompressUtil.instance.createCompressor(object : LubanCompressUtil.LubanCompressListener{
                                    override fun compressSuccessCallback(file: File) {
                                        view.onImageSaved(file.path)
                                    }

                                }).load(result)
                                    .launch()
                            }
                        }

                    })
            }
        })
    }
}
