/*
 * Fixed-field JSON body for the speech recognition call.
 */
package com.torlenor.sxgphone.order.network.request

class AudioTransTextReq(format: String, token: String, speech:String, len: Long
) {
    private var format: String = "pcm"
    private var rate: String ="16000"
    private var channel: String="1"
    private var cuid: String ="02:00:00:00:00:00"
    private var token: String =""
    private var dev_pid: Int=1537
    private var lan: String="zh"
    private var speech: String = ""
    private var len: Long = 0 // 上传的音频长度
    /**
     * Constructor values overwrite format, token, speech and len, so their defaults never survive.
     * Rate, channel, cuid, dev_pid and lan cannot be set at all.
     */
    init {
        this.format = format
        this.token = token
        this.speech = speech
        this.len = len
    }
}
