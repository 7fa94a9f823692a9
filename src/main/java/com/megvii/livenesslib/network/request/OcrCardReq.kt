package com.megvii.livenesslib.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

import java.io.File

/**
 * The keys are fixed vals, so every request sends the same api_key and api_secret. Only legality
 * and image_file change per call.
 */
class OcrCardReq : BaseRequest() {
    //OCR正式
    val api_key = "OCR_API_KEY_PLACEHOLDER"
    //OCR正式
    val api_secret = "OCR_API_SECRET_PLACEHOLDER"

    /**
     * [必填]
     * 对身份证照片的类型进行判断，
     * 可能的检测结果为 "Front" （人像面）、"Back"（国徽面）。
     * 若输入的身份证照片非清晰可见的人像面/国徽面，识别结果为未定义。
     */
    var legality: String? = null

    /**
     * [必填]
     * 图片，大小不超过 2MB，可以是：
     * JPG（jpeg）文件
     * PNG 文件
     * BMP 文件
     */
    var image_file: File? = null

}
