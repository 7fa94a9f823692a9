/*
 * Runs a customer notification step for one order, identified by refId. It loads the order detail
 * into two text views and opens a dialog: declining closes the screen, while confirming starts a
 * 15-second countdown alongside a reader-type image capture. When the countdown ends, the record
 * button is enabled only if that capture passed. Recording lasts at most 60 seconds and runs its
 * own recorder-type capture, and submit is enabled only if that capture passed. The presenter
 * drives this through AudioRecordView callbacks, which set the shared flags readPass, recordedPass
 * and recording that gate the buttons. Failed audio checks are counted, and once a server switch
 * allows manual review and the count reaches the limit, a dialog offers to request it.
 */
package com.torlenor.sxgphone.order.ui

import android.hardware.Camera
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.CameraTextureView
import com.torlenor.sxgphone.common.ui.widget.CommonDialog
import com.torlenor.sxgphone.common.ui.widget.JustifyTextView
import com.torlenor.sxgphone.common.user.UserInfoManager
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.order.R
import com.torlenor.sxgphone.order.mvp.AudioRecordPresenter
import com.torlenor.sxgphone.order.mvp.AudioRecordView
import com.torlenor.sxgphone.order.network.OrderApi
import com.torlenor.sxgphone.order.network.request.AudioTranManualVerifyReq
import com.torlenor.sxgphone.order.network.request.SubmitRecordAudioReq
import com.torlenor.sxgphone.order.pojo.OrderDetail
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

@Route(path = "/order/customerNotification")
class CustomerNotificationActivity: BaseActivity(), AudioRecordView {

    /**
     * Serves as both the number of countdown ticks and the first button label, "15秒".
     */
    private val countDownTime = 15L
    private val recordTime = 60L

    /**
     * Filled piece by piece: refId in initViews and the two photo files in the capture callbacks.
     * It is only sent once recordedPass is true.
     */
    private val submitReq = SubmitRecordAudioReq()
    private var recording = false
    private lateinit var presenter: AudioRecordPresenter
    private var camera: Camera? = null
    private var readDialog: CommonDialog? = null
    /**
     * Once set, readerMegliveFailure stops retrying the reader capture.
     */
    private var countDownFinish = false
    private var timerDisposable: Disposable? = null
    private var countdownDisposable: Disposable? = null
    private var readPass = false
    private var recordedPass = false
    private var maxTimeDialog: CommonDialog? = null
    /**
     * Counts every failed audio check for the life of the activity; nothing in this class resets
     * it.
     */
    private var failCount = 0
    private var isManualVerify = false

    @JvmField
    @Autowired(name = "refId")
    var refId: String? = ""

    override fun createContentView(viewGroup: ViewGroup): View =
        View.inflate(this, R.layout.order_activity_customer_notification, viewGroup)

    override fun initTitle() {
        titleBar.setTitle(R.string.customer_notice_str_title)
    }

    override fun initViews() {
        //inject参数
        ARouter.getInstance().inject(this)
        presenter = AudioRecordPresenter(this, this)
        // The answer arrives asynchronously, so isManualVerify stays false until onSuccess runs;
        // it becomes true only when the result equals the manual-verify constant.
        OrderApi.queryAudioManualVerifySwitch(object : BaseResponseObserver(this) {
            override fun onSuccess(response: BaseResponse<*>) {
                isManualVerify = (response.result as? String) == NetInterfaceConstants.AUDIO_CAN_MANUAL_VERIFY
            }
        })
        refId?.let {
            submitReq.refId = refId
            presenter.loadOrderDetail(it)
        }

        findViewById<Button>(R.id.record_btn).apply {
            text = "${countDownTime}秒"
        }

        // Nothing else happens until the user answers: the negative button finishes the activity,
        // and the positive one cancels the dialog and calls startCountdown.
        readDialog = CommonDialog(this).apply {
            setMessage(getString(R.string.customer_notice_str_read_dlg_msg))
            setNegativeButton(getString(R.string.customer_notice_str_not_read),
                CancelAndFinishClickListener(this, this@CustomerNotificationActivity)
            )
            setPositiveButton(getString(R.string.customer_notice_str_start_countdown),
                CancelAndCountdownClickListener(this, this@CustomerNotificationActivity)
            )
        }
        readDialog?.show()

        // The recording flag is set by the startRecordAudio and stopRecordAudio callbacks, not
        // here, so the button toggles by what the presenter last reported.
        RxView.clicks(findViewById<Button>(R.id.record_btn)).subscribe{
            if (recording) {
                presenter.stopRecording()
            } else {
                //开始录音，需要进行拍摄
                presenter.startRecording(findViewById<CameraTextureView>(R.id.camera_tv))
            }
        }

        // Shown in the stop view after a recording ends, this starts a new recording without the
        // countdown.
        RxView.clicks(findViewById<Button>(R.id.record_again)).subscribe{
            presenter.startRecording(findViewById<CameraTextureView>(R.id.camera_tv))
        }

        // Clicks are ignored unless the last recorder capture passed, even if the button is
        // somehow clickable.
        RxView.clicks(findViewById<Button>(R.id.record_submit)).subscribe{
            if(recordedPass){
                presenter.submitRecordAudio(submitReq)
            }
        }
    }

    private fun startCountdown() {
        // Only one reader capture starts here; readerMegliveFailure keeps retrying it until the
        // countdown finishes.
        presenter.captureImage(findViewById<CameraTextureView>(
            R.id.camera_tv), AudioRecordPresenter.readerType
        )
        // intervalRange(0, 15, 1, 1) emits 0 to 14, one per second after a 1-second delay. The map
        // turns these into 14 down to 0, so the label shows 14秒 down to 1秒, and the final value 0
        // arrives at 15 seconds and takes the else branch.
        countdownDisposable = Observable.intervalRange(0, countDownTime, 1, 1, TimeUnit.SECONDS)
            .map { t -> countDownTime - (t + 1)}
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if(it > 0){
                    findViewById<Button>(R.id.record_btn).text = "${it}秒"
                }else{
                    countDownFinish = true
                    findViewById<Button>(R.id.record_btn).apply {
                        text = getString(R.string.customer_notice_str_start_record)
                        isSelected = false
                    }
                    // readPass is checked only at this moment, so a reader success reported after
                    // the countdown ends does not enable the button.
                    if(readPass){
                        findViewById<Button>(R.id.record_btn).isEnabled = true
                        showToastById(this, R.string.customer_notice_str_meglive_success_tip)
                    }else{
                        findViewById<Button>(R.id.record_btn).isEnabled = false
                        showToastById(this, R.string.customer_notice_str_meglive_failure_tip)
                    }
                }
            }
    }

    /**
     * Stops an active recording, so the microphone is released, its timer is disposed and the UI is
     * reset before the screen is hidden.
     */
    override fun onStop() {
        camera?.stopPreview()
        // Stopping only while recording avoids a stop call when no recording is active; the
        // stopRecordAudio callback then resets the flags.
        if(recording){
            presenter.stopRecording()
        }
        maxTimeDialog?.cancel()
        super.onStop()
    }

    override fun onDestroy() {
        countdownDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * The reader capture file is stored as browsingPhoto on the submit request.
     */
    override fun readerMegliveSucess(captureFile: File) {
        readPass = true
        submitReq.browsingPhoto = captureFile
    }

    override fun readerMegliveFailure() {
        readPass = false
        // Each failure starts a new capture, so the check repeats until a success or the end of
        // the countdown.
        if(!countDownFinish){
            presenter.captureImage(findViewById<CameraTextureView>(R.id.camera_tv), AudioRecordPresenter.readerType)
        }
    }

    override fun recorderMegliveSucess(captureFile: File) {
        recordedPass = true
        // The recorder capture file is stored as readingPhoto.
        submitReq.readingPhoto = captureFile
    }

    override fun recorderMegliveFailure() {
        recordedPass = false
        // The recorder capture is retried only while a recording is running; failures after it
        // stops leave recordedPass false.
        if(recording){
            presenter.captureImage(
                findViewById<CameraTextureView>(R.id.camera_tv), AudioRecordPresenter.recorderType
            )
        }
    }

    override fun getOrderDetailSuccess(detail: OrderDetail) {
        val userInfo: GlobalUserInfo? = UserInfoManager.getInstance().getUserInfo()
        val storeProvince = userInfo?.storeProvince ?: ""
        val province = try {
            // Any province containing 省 or 市 anywhere loses its last character, for example "广东省"
            // becomes "广东". An empty or missing province stays "".
            if(storeProvince.contains("省") || storeProvince.contains("市")){
                storeProvince.substring(0, storeProvince.length - 1)
            } else {
                storeProvince
            }
        } catch (e: Exception) {
            storeProvince
        }

        // getString already applies the format arguments, and the outer String.format then only
        // re-processes that result. The province fills two placeholders, and the bank name and
        // account are joined with a full-width colon.
        findViewById<JustifyTextView>(R.id.notification_content).text = String.format(
            getString(R.string.customer_notice_str_notification_content,
                province,
                detail.fundPlanTerms,
                detail.fundPlanPackage,
                detail.phoneModel + detail.deviceName,
                province,
                detail.payEveryMonth,
                detail.customerBankName + "：" + detail.customerBankAccount))
        findViewById<JustifyTextView>(R.id.read_content).text = String.format(
            getString(R.string.customer_notice_str_read_content,
                detail.deviceName,
                detail.payEveryMonth)
        )
    }

    override fun startRecordAudio() {
        recording = true
        findViewById<LinearLayout>(R.id.stop_record_view).visibility = View.GONE
        findViewById<Button>(R.id.record_btn).visibility = View.VISIBLE
        findViewById<Button>(R.id.record_btn).apply {
            isSelected = true
            text = getString(R.string.customer_notice_str_is_recording)
        }
        // intervalRange(0, 61, 0, 1) emits 0 to 60, starting immediately and then once a second,
        // so the label counts from 0秒 to 60秒.
        timerDisposable = Observable.intervalRange(0, recordTime + 1, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<Button>(R.id.record_btn).text = getString(
                    R.string.customer_notice_str_is_recording) + " " + "${it}秒"
                // The recording check avoids a second stop when the user has already stopped
                // before reaching 60.
                if(recording && it == recordTime){
                    presenter.stopRecording()
                }
            }
    }

    override fun stopRecordAudio() {
        recording = false
        findViewById<Button>(R.id.record_btn).visibility = View.GONE
        // Disposing only a live subscription, then clearing the field, lets a later recording
        // store a fresh timer.
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()
        timerDisposable = null
        // recordedPass holds the result of the last recorder capture reported during this
        // recording.
        showToastById(this, if (recordedPass) {
            R.string.customer_notice_str_audiorecorder_meglive_success
        } else {
            R.string.customer_notice_str_audiorecorder_meglive_failure
        })
        findViewById<LinearLayout>(R.id.stop_record_view).visibility = View.VISIBLE
        // Submit is enabled only when the recorder capture passed.
        findViewById<Button>(R.id.record_submit).isEnabled = recordedPass
    }

    override fun audioCheckSuccess() {
        showToastById(this, R.string.customer_notice_str_audio_submit_success)
        finish()
    }

    override fun audioCheckFailed() {
        failCount += 1

        // Once the limit is reached with manual review allowed, every later failure shows the
        // dialog again instead of the toast.
        if(isManualVerify && failCount >= NetInterfaceConstants.AUDIO_CHECK_FAILED_MAX_NUM){
            // The dialog is built once and reused on later failures.
            if(maxTimeDialog == null){
                maxTimeDialog = CommonDialog(this)
                maxTimeDialog?.apply {
                    setMessage(getString(R.string.customer_notice_str_audio_check_failed_maxtimes))
                    setPositiveButton(getString(R.string.customer_notice_str_submit_artificial_check),
                        ManualVerifyClickListener(this, this@CustomerNotificationActivity)
                    )
                    setNegativeButton(getString(R.string.customer_notice_str_cancel_submit),
                        DismissClickListener(this)
                    )
                }
            }
            maxTimeDialog?.show()
        }else{
            showToastById(this, R.string.customer_notice_str_audio_check_failed)
        }
    }

    /**
     * Holds the dialog and the activity explicitly, so the listener can cancel the one and start
     * the countdown on the other.
     */
    private class CancelAndCountdownClickListener(private val dialog: CommonDialog,
                                            private val activity: CustomerNotificationActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.cancel()
            activity.startCountdown()
        }
    }

    private class CancelAndFinishClickListener(private val dialog: CommonDialog,
                                                      private val activity: CustomerNotificationActivity
    ) : View.OnClickListener {
        /**
         * Declining the read prompt leaves the screen without loading anything further.
         */
        override fun onClick(v: View?) {
            dialog.cancel()
            activity.finish()
        }
    }

    private class DismissClickListener(private val dialog: CommonDialog): View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    private class ManualVerifyClickListener(private val dialog: CommonDialog,
                                            private val activity: CustomerNotificationActivity
    ) : View.OnClickListener {
        /**
         * The dialog closes right away, but the activity finishes only when the manual review
         * request reports success.
         */
        override fun onClick(v: View?) {
            dialog.dismiss()
            val req = AudioTranManualVerifyReq()
            req.refId = activity.refId
            OrderApi.audioManualReview(req, object : BaseResponseObserver(activity) {
                override fun onSuccess(response: BaseResponse<*>) {
                    activity.finish()
                }
            })
        }
    }
}
