/*
 * Drives a voice-recording check for an order: it loads the order, downloads the stored face
 * photo, records audio to a cache file and submits that file. Each camera capture is saved,
 * compressed and compared with the stored photo through a token request followed by a match
 * request. The result goes to the reader or recorder callbacks of AudioRecordView. matchFace reads
 * captureFile, so the download started by loadOrderDetail must finish first. startTime is reset on
 * each capture and is shared by the log timings and the retry window.
 */
package com.torlenor.sxgphone.order.mvp

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.BaseRetrofitFactory
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.CameraTextureView
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.FileUtils
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.LubanCompressUtil
import com.torlenor.sxgphone.common.util.RxPermissionUtil
import com.torlenor.sxgphone.order.audio.AudioRecordManager
import com.torlenor.sxgphone.order.network.OrderApi
import com.torlenor.sxgphone.order.network.OrderRetrofit
import com.torlenor.sxgphone.order.network.request.FaceMatchReq
import com.torlenor.sxgphone.order.network.request.SubmitRecordAudioReq
import com.torlenor.sxgphone.order.network.response.FaceMatchResponse
import com.torlenor.sxgphone.order.pojo.OrderDetail
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class AudioRecordPresenter(private val mContext:BaseActivity) {

    companion object {
        /**
         * These values pick which callbacks a match result goes to; any type other than readerType
         * is handled as the recorder.
         */
        val readerType = "reader"
        val recorderType = "recorder"
    }

    private var view:AudioRecordView ?= null
    private val tag = "CustomerNotificationActivity"
    /**
     * Only this constructor sets view; with the primary one, every view?. call does nothing.
     */
    constructor(mContext: BaseActivity, view: AudioRecordView) : this(mContext) {
        this.view = view
    }
    /**
     * Length of the face-match window, measured in seconds from startTime.
     */
    private val timeoutSeconds = 5L
    private var recordFile:File ?= null
    private var captureFile:File ?= null
    private var startTime = 0L

    fun loadOrderDetail(refId: String) {
        OrderApi.getOrderDetail(refId,object :BaseResponseObserver(mContext) {
            override fun onSuccess(baseResponse: BaseResponse<*>) {
                val orderDetail = baseResponse.result as? OrderDetail
                // Prefers faceppUrl, then the ID-card face URL, then an empty path.
                val captureImgRemotePath = orderDetail?.faceppUrl?:(orderDetail?.customerIdCardFaceUrl?:"")

                GlideUtil.downloadImage("https://service.example/suixingou/rest/sxg_blu/"+captureImgRemotePath,mContext, object : GlideUtil.DownLoadImgListener {
                    override fun handleResult(img: File?) {
                        // Set asynchronously when the download completes, so it can still be null
                        // if a match runs earlier.
                        captureFile = img
                    }
                })

                if(orderDetail != null){
                    view?.getOrderDetailSuccess(orderDetail)
                }
            }
        })
    }

    fun startRecording(cameraTV:CameraTextureView){
        mContext.rxPermissionUtil.requestPermissions(object : RxPermissionUtil.CheckResult{
            override fun isGranted() {
                recordFile = createFileWithSuffix(".pcm")

                FileUtils.createPhotoFile()

                try {
                    view?.startRecordAudio()
                    // The capture is asynchronous, so recording starts without waiting for the
                    // picture or the face match.
                    captureImage(cameraTV, recorderType)

                    // Only IOException is caught here; other exceptions propagate.
                    AudioRecordManager.getManager().startRecording(recordFile!!)
                }catch (e:IOException){
                    e.printStackTrace()
                }
            }

        },Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Names the file by the current millisecond, so two calls in the same millisecond return the
     * same file. Returns null if creating it throws IOException.
     */
    private fun createFileWithSuffix(suffix:String): File? {
        var file:File ?= null
        try{
            val dir = BaseApplication.instance.cacheDirectory
            if(!dir.exists()){
                dir.mkdirs()
            }
            file = File(dir, System.currentTimeMillis().toString()+suffix)
            if(!file!!.exists()){
                file.createNewFile()
            }
        }catch (e:IOException){
            e.printStackTrace()
            file = null
        }

        return file
    }

    fun stopRecording(){
        try{
            AudioRecordManager.getManager().stopRecording()

            view?.stopRecordAudio()

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun submitRecordAudio(req: SubmitRecordAudioReq){
        // Sends the file content encoded by FileUtils, together with its length as a string, which
        // is "0" when no recording exists.
        req.recording = FileUtils.convertToStr(recordFile?.path)
        req.recordingFileLength = (recordFile?.length()?:0L).toString()

        AppLogger.error(tag,"语音文件大小="+recordFile?.length())

        OrderApi.submitAudioRecording(req,object :BaseResponseObserver(mContext) {
            override fun onSuccess(baseResponse: BaseResponse<*>) {
                val resultStr = baseResponse.result as? String
                // Only the exact string "true" counts as success; a null or any other result
                // reports failure.
                if(resultStr != null && resultStr.equals("true")){
                    view?.audioCheckSuccess()
                }else{
                    view?.audioCheckFailed()
                }
            }
        })


    }

    fun captureImage(cameraTV:CameraTextureView,megliveSrc:String) {
        try{
            // Starts the timing window that FaceMatchObserver uses to decide whether to fail now
            // or wait.
            startTime = System.currentTimeMillis()

            cameraTV.takePicture(object : CameraTextureView.CaptureImgCallback {
                override fun handleCaptureImg(bitmap: Bitmap) {
                    //保存图片
                    val file = FileUtils.saveBitmap(bitmap)
                    if (file != null) {
                        //保存完成以后进行图片压缩
                        val resultFile = LubanCompressUtil.instance.compressFile(file.path)

                        //压缩之后进行人脸对比
                        AppLogger.error(tag,"后台采集照片耗时:${(System.currentTimeMillis()-startTime)/1000}秒，存储路径为：${resultFile.path}---，文件大小为=${resultFile.length()/1024}")

                        matchFace(resultFile,megliveSrc)
                    }
                }
            })

        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    private fun matchFace(file:File,type:String){
        AppLogger.error(tag,"开始获取token,耗时=${(System.currentTimeMillis()-startTime)/1000}")
        // The token call runs on the io scheduler, and the match request is chained on it. The
        // result is observed on the main thread so that view callbacks run there.
        BaseRetrofitFactory.instance.commonService.getBaiduToken("https://aip.baidubce.com/oauth/2.0/token").subscribeOn(Schedulers.io())
                .flatMap{baiduToken->
                    val srcFaceReq = FaceMatchReq(FileUtils.convertToStr(file.path),FaceMatchReq.FACE_TYPE_LIVE)

                    //机主认证照
                    val master = FaceMatchReq(FileUtils.convertToStr(captureFile?.path),FaceMatchReq.FACE_TYPE_LIVE)
                    // The fresh capture comes first and the stored photo second. Both are sent as
                    // FACE_TYPE_LIVE.
                    val baseReqs = arrayListOf(srcFaceReq, master)

                    AppLogger.error(tag,"图片转Base64完成,耗时=${(System.currentTimeMillis()-startTime)/1000}")
                    OrderRetrofit.service.faceMatch(baiduToken.access_token, baseReqs)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FaceMatchObserver(type,file,mContext,false))
    }

    /**
     * Reads the presenter's view, startTime and timeoutSeconds, so a match result is judged
     * against the most recent capture's start time.
     */
    inner class FaceMatchObserver(private val type:String,private val file: File,context:Context, isShowBack:Boolean):
            LoadingObserver<FaceMatchResponse>(context,isShowBack){

        /**
         * Fires once when the timer ends and reports failure for this observer's type. The view is
         * passed in as a parameter, separate from the presenter's nullable view.
         */
        inner class FaceMatchRecheckConsumer(private val view:AudioRecordView) : Consumer<Long> {
            override fun accept(t: Long?) {
                AppLogger.error(tag,"再次进行拍照校对,间隔=${(System.currentTimeMillis()-startTime)/1000}")
                //超时
                if(type == readerType){
                    view.readerMegliveFailure()
                }else{
                    view.recorderMegliveFailure()
                }
            }
        }

        override fun onResult(response: FaceMatchResponse?) {
            AppLogger.error(tag,"人脸比对接口请求成功,耗时=${(System.currentTimeMillis()-startTime)/1000}")

            val score = response?.result
            //判断是否是同一个人
            var isValid = false
            // A match is valid only if the response and its result are both present and the score
            // reaches FACE_MATCH_REFER_SCORE.
            if(response != null && score != null && score.score >= FaceMatchResponse.FACE_MATCH_REFER_SCORE) {
                isValid = true
            }
            AppLogger.error(tag,"人脸比对结果："+isValid)
            view?.let {

                if(isValid){
                    if(type == readerType){
                        it.readerMegliveSucess(file)
                    }else{
                        it.recorderMegliveSucess(file)
                    }
                }else{
                    val diff = System.currentTimeMillis() - startTime
                    // For example, a failed match at 6000 ms is already past 5000 ms, so it fails
                    // at once.
                    if(diff >= timeoutSeconds*1000){
                        if(type == readerType){
                            it.readerMegliveFailure()
                        }else{
                            it.recorderMegliveFailure()
                        }
                    }else{
                        // Waits out the rest of the window before reporting failure. For example,
                        // a failed match at 3200 ms schedules the callback 1800 ms later.
                        Flowable.timer(timeoutSeconds*1000-diff, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(FaceMatchRecheckConsumer(it))
                    }

                }

            }
        }

        /**
         * A failed request reports failure at once, without waiting out the window.
         */
        override fun onFailed() {
            AppLogger.error(tag,"人脸比对接口请求失败，耗时=${(System.currentTimeMillis()-startTime)/1000}")
            view?.let {
                if(type == readerType){
                    it.readerMegliveFailure()
                }else{
                    it.recorderMegliveFailure()
                }

            }
        }

    }


}
