/*
 * One face entry in the faceMatch array body. Every field is private with a default, so only
 * constructor arguments can change the values.
 */
package com.torlenor.sxgphone.order.network.request

/**
 *
 * 说明 百度人脸识别接口
 * 地址https://aip.baidubce.com/rest/2.0/face/v3/match?access_token=（百度申请的token）&
 * Content-Type:application/json
 *
 */
class FaceMatchReq(

    private val image: String = "",
    private val face_type: String = "CERT", // 人像类型
    private val image_type: String = "BASE64",
    private val quality_control: String = "LOW",// 图片检测要求
    private val liveness_control: String = "NORMAL"// 活体检测要求

) {
    /**
     * Allowed face_type values; the CERT default equals FACE_TYPE_CERT.
     */
    companion object {
        val FACE_TYPE_IDCARD = "IDCARD"   // 身份证芯片照片
        val FACE_TYPE_WATERMARK = "WATERMARK"   // 带水印证件照
        val FACE_TYPE_CERT = "CERT"   // 证件照片
        val FACE_TYPE_LIVE = "LIVE"  // 生活照

    }

}
