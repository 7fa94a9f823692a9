/*
 * Drives image selection for a BaseActivity. showImageSource chooses a source, and the pick and
 * take methods request permissions and start an activity for a result. The host must forward its
 * onActivityResult here, where each result becomes a compressed file handed to notifyImagePicked.
 * That method may show the file on the handle view and then fires the listeners. The capture file
 * and its URI live in the companion, so every helper instance shares them across the camera round
 * trip.
 */
package com.torlenor.sxgphone.common.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.common.appconstants.RequestCodeConstants
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.PickImageDialog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

class PickImageHelper(private val mContext: BaseActivity) {

    companion object {
        /**
         * Set by takePhoto, then read back when the PHOTO_REQUEST_TAKEPHOTO result arrives and by
         * CaptureFileEmitter.
         */
        var photoUri: Uri? = null
        var captureFile: File? = null
    }

    /**
     * The view the picked image is drawn on and reported with; it is replaced on each
     * showImageSource call.
     */
    private var handleView: View? = null
    private var imagePickedListener: ImagePickedListener? = null
    /**
     * Tag passed to listeners, overwritten by each handled request code; for example it becomes
     * "takephoto_system" after a system camera result.
     */
    private var sourceType: String = "photo_gallery"
    // 是否把选取的图片显示到 handleView 上
    private var showPickedImage: Boolean = true

    fun setOnImagePickedListener(listener: ImagePickedListener?) {
        imagePickedListener = listener
    }

    /**
     * If isSelectSourceEnable is true, the PickImageDialog is shown, camera-only when
     * isCustomPhoto is set. If it is null or false, the custom route is used when isCustomPhoto is
     * true, and the system camera otherwise. Example: (view, null, true, false) calls
     * takeCustomPhoto.
     */
    fun showImageSource(handleView: View, isSelectSourceEnable: Boolean?, isCustomPhoto: Boolean, showPickedImage: Boolean) {
        this.showPickedImage = showPickedImage
        this.handleView = handleView
        if (isSelectSourceEnable == true) {
            //Activity已经被销毁时再显示对话框会崩溃
            //所以在show之前，需要先判断Activity是否已经被销毁，通过 isFinishing 方法来判断。
            if (!mContext.isFinishing) {
                val dialog = PickImageDialog(mContext)
                dialog.setCameraOnly(isCustomPhoto)
                dialog.show()
            }

        } else if (isCustomPhoto) {
            takeCustomPhoto()
        } else {
            takePhoto()
        }
    }


    /**
     * 选择相册
     */
    fun pickFromGallery() {
        mContext.rxPermissionUtil.requestStoragePermission(object : RxPermissionUtil.CheckResult {
            override fun isGranted() {
                val intent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    val tempIntent = Intent(Intent.ACTION_GET_CONTENT)
                    tempIntent.type = "image/*"
                    tempIntent
                } else {
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }
                // The activity is started only when some app can handle the intent; otherwise
                // nothing happens.
                if (intent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivityForResult(intent, RequestCodeConstants.PHOTO_REQUEST_GALLERY)
                }
            }
        })

    }

    fun takePhoto() {
        mContext.rxPermissionUtil.requestPermissions(object : RxPermissionUtil.CheckResult {
            override fun isGranted() {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // The target file is created before the camera launches, and the camera writes
                // into it through EXTRA_OUTPUT.
                captureFile = FileUtils.createCaptureFile()
                //添加权限 兼容7.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(mContext, "${mContext.packageName}.fileProvider", captureFile!!)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                } else {
                    photoUri = Uri.fromFile(captureFile)
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                mContext.startActivityForResult(intent, RequestCodeConstants.PHOTO_REQUEST_TAKEPHOTO)
            }

        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Starts empty; if no branch sets a non-blank path, the method returns without notifying
        // anyone.
        var imagePath: String? = ""
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 相册
                RequestCodeConstants.PHOTO_REQUEST_GALLERY -> {
                    sourceType = "photo_gallery"
                    data?.let {
                        //相册图片返回的是封装好的Uri，需要解析出真实路径
                        val uri = data.data
                        imagePath = UriPathUtil.getPath(mContext, uri)
                        AppLogger.error("原图地址:", imagePath + "")
                    }
                }
                // 系统拍照
                RequestCodeConstants.PHOTO_REQUEST_TAKEPHOTO -> {
                    sourceType = "takephoto_system"

                    captureFile?.let {
                        if (it.exists()) {
                            AppLogger.error("PickImageHelper", "拍照文件大小=${it.length() / 1024}")
                            // A zero-length file means the camera has not finished writing. The
                            // emitter waits until the file has bytes, compresses it, and delivers
                            // it to onResult with a loading indicator. imagePath stays blank on
                            // this path, so the compress step below is skipped and onResult does
                            // the notifying.
                            if (it.length() == 0L) {
                                // 文件尚未写入，等写入完成后再压缩
                                Observable.create(CaptureFileEmitter).ioToMain()
                                        .subscribe(object : LoadingObserver<File?>(mContext, true) {
                                            override fun onResult(backFile: File?) {
                                                backFile?.let {
                                                    imagePath = backFile.path
                                                    notifyImagePicked(it)
                                                }
                                            }
                                        })
                            } else {
                                imagePath = captureFile?.path
                            }
                        }
                    }
                }
                // 自定义拍照
                RequestCodeConstants.PHOTO_REQUEST_TAKEPHOTO_MYDEFINE -> {
                    sourceType = "takephoto_custom"
                    data?.let {
                        imagePath = data.getStringExtra("imgFilePath")
                    }
                }
            }
            //通知图片选择
            if (imagePath.isNullOrBlank()){
                return
            }
            notifyImagePicked(LubanCompressUtil.instance.compressFile(imagePath!!))
        }
    }
    //通知图片选择
    fun notifyImagePicked(backFile: File) {
        AppLogger.error("拍照或选择图片", "返回图片path=" + backFile.path + "，文件大小=" + backFile.length() / 1024)
        if (showPickedImage) {
            when(handleView){
                is ImageView->{
                    GlideUtil.loadImage(backFile.path, handleView as ImageView)
                }
                is AddImageBtn ->{
                    (handleView as AddImageBtn).setImage(backFile.path)
                }
            }
        }
        if (handleView is AddImageBtn) {
            (handleView as AddImageBtn).selectedListener?.handleImageSelect(handleView as AddImageBtn, backFile.path, backFile, sourceType)
        }
        imagePickedListener?.onImagePicked(handleView, backFile.path, backFile, sourceType)
    }

    interface ImagePickedListener {

        /**
         * 当图像被选取 选取图像进行相应的处理
         */
        fun onImagePicked(view: View?, backfileUri:String, backFile: File, sourceType : String)
    }

    /**
     * 从拍照返回的文件转成回调结果
     */
    private object CaptureFileEmitter : ObservableOnSubscribe<File> {
        /**
         * Spins until the shared captureFile has nonzero length, then emits a single compressed
         * file and completes.
         */
        override fun subscribe(emitter: ObservableEmitter<File>) {
            while (captureFile!!.length() <= 0) {
            }
            emitter.onNext(LubanCompressUtil.instance.compressFile(captureFile!!.path))
            emitter.onComplete()
        }
    }

    // 拍摄人证照，并返回照片路径
    fun takeCustomPhoto() {
        // Builds a new RxPermissionUtil instead of the activity's own, and on grant opens the
        // "/faceid/takePhoto" route for PHOTO_REQUEST_TAKEPHOTO_MYDEFINE.
        RxPermissionUtil(mContext).requestCameraPermission(object : RxPermissionUtil.CheckResult {
            override fun isGranted() {
                ARouter.getInstance().build("/faceid/takePhoto").navigation(mContext, RequestCodeConstants.PHOTO_REQUEST_TAKEPHOTO_MYDEFINE)
            }
        })
    }
}
