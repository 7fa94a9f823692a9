/*
 * Collects the parameters of a liveness verification call as mutable properties on a BaseRequest
 * subclass. The string options start with defaults, delta and uuid start null, and six nullable
 * File properties carry the images; nothing here checks which of them are set.
 */
package com.megvii.livenesslib.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest

import java.io.File

class MegLiveVerifyReq : BaseRequest() {
    /**
     * [必填]
     * 检测结果中的 delta
     */
    var delta: String? = null

    /**
     * 图片的唯一标识，用于查询本次服务调用的信息
     */
    var uuid: String? = null
    /**
     * Both accessors coalesce null to an empty string, so assigning null and reading back yields
     * an empty string, never null; the options below repeat this pattern.
     */
    var api_key: String? = "MEGLIVE_API_KEY_PLACEHOLDER"
        get() = field ?: ""
        set(value) {
            field = value ?: ""
        }

    /**
     * api 接口验证密钥
     */
    var api_secret: String? = "MEGLIVE_API_SECRET_PLACEHOLDER"
        get() = field ?: ""
        set(value) {
            field = value ?: ""
        }

    /**
     * 比较第一张和其余的（最多5张）类型，值可为：
     * 0：活体照片 + [参考照片1 - 参考照片5]
     * 1：参考照片1 + [参考照片2 - 参考照片5]
     * 默认值：0
     */
    var comparison_type: String? = "0"
        get() = field ?: ""
        set(value) {
            field = value ?: ""
        }

    /**
     * 参考照类型, 可以是：“meglive”或“idcard”，默认是meglive
     */
    var face_image_type: String? = "meglive"
        get() = field ?: ""
        set(value) {
            field = value ?: ""
        }

    /**
     * 是否检查照片上是否有活体检测数据。
     * “0”: 不检查。 “1”: 检查。
     * 默认为0
     */
    var check_delta: String? = "0"
        get() = field ?: ""
        set(value) {
            field = value ?: ""
        }

    /**
     * 是否启用多方向人脸检测 默认“1”
     */
    var multi_oriented_detection: String? = "1"
        get() = field ?: ""
        set(value) {
            field = value ?: ""
        }
    /**
     * Unlike the string options, these image properties keep null when unset.
     */
    var image_best: File? = null
    var image_action1: File? = null
    var image_action2: File? = null
    var image_action3: File? = null
    var image_ref1: File? = null
    var image_env: File? = null
}
