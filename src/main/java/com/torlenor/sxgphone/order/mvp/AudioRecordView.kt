/*
 * Callbacks through which AudioRecordPresenter reports recording state, order loading, audio check
 * results and face matches. Face-match callbacks come in reader and recorder variants, chosen by
 * the type passed to captureImage.
 */
package com.torlenor.sxgphone.order.mvp

import com.torlenor.sxgphone.order.pojo.OrderDetail
import java.io.File

interface AudioRecordView{

    //开始录音
    fun startRecordAudio()

    //停止录音
    fun stopRecordAudio()

    //获取订单详情成功
    fun getOrderDetailSuccess(orderDetail: OrderDetail)

    //语音校验失败
    fun audioCheckFailed()

    //语音校验成功
    fun audioCheckSuccess()

    //录音人人脸识别成功
    fun recorderMegliveSucess(file: File)

    //录音人人脸识别失败
    fun recorderMegliveFailure()

    //朗读人人脸识别成功
    fun readerMegliveSucess(file: File)

    //朗读人人脸识别失败
    fun readerMegliveFailure()

}
