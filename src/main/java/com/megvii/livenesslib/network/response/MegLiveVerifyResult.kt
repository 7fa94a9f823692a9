/*
 * Models the JSON result of a liveness verification as read by Gson: face comparison scores,
 * exception flags, genuineness scores, detected face boxes and request metadata. Comparison groups
 * pair one confidence with several per-error-rate thresholds, and genuineness pairs each
 * confidence with its own threshold, leaving every comparison to callers.
 */
package com.megvii.livenesslib.network.response

import com.google.gson.annotations.SerializedName

class MegLiveVerifyResult {
    var request_id: String? = null
    var result_faceid: ResultFaceid? = null
    var result_ref1: ResultRef? = null
    var id_exceptions: IdExceptions? = null
    var face_genuineness: FaceGenuineness? = null
    var time_used = 0
    var error_message = ""
        set(value) {
            field = if (value.isEmpty()) {
                ""
            } else {
                value
            }
        }
    var faces: List<Faces>? = null

    class ResultFaceid {
        /**
         * 比较第一张与第二张脸的置信值（confidence），范围为：[0, 100]。
         * 该值越大，两张人脸属于同一个人的可能性越高。
         * 通常，该值大于 thresholds，
         * 也就是说，两张人脸“很有可能”是同一个人。
         */
        var confidence = 0f

        /**
         * 是否是同一个人的阀值
         * "1e-5"，对应 1/100_000 的误识率
         * "1e-4"，对应 1/10_000 的误识率
         * "1e-3"，对应 1/1000 的误识率
         * "1e-6"，对应 1/1,000_000 的误识率
         */
        var thresholds: Thresholds? = null

        class Thresholds {
            /**
             * The JSON keys are error rates that are not valid Kotlin names, so SerializedName
             * binds them to escaped identifiers; for example, a confidence of 75 with a 1e-4
             * threshold of 70 passes at the 1/10,000 level.
             */
            @SerializedName("1e-5")
            val `_$1e5` = 0f

            @SerializedName("1e-4")
            val `_$1e4` = 0f

            @SerializedName("1e-3")
            val `_$1e3` = 0f

            @SerializedName("1e-6")
            val `_$1e6` = 0f
        }
    }

    class ResultRef {
        /**
         * 比较第一张与第二张脸的置信值（confidence），范围为：[0, 100]。
         * 该值越大，两张人脸属于同一个人的可能性越高。
         * 通常，该值大于 thresholds，
         * 也就是说，两张人脸“很有可能”是同一个人。
         */
        val confidence = 0f

        val thresholds: Thresholds? = null

        /**
         * Same key mapping as ResultFaceid.Thresholds, declared again as a separate nested type.
         */
        class Thresholds {
            @SerializedName("1e-5")
            val `_$1e5` = 0f

            @SerializedName("1e-4")
            val `_$1e4` = 0f

            @SerializedName("1e-3")
            val `_$1e3` = 0f

            @SerializedName("1e-6")
            val `_$1e6` = 0f
        }
    }

    class IdExceptions {
        var id_photo_monochrome = 0
        var id_attacked = 0
    }

    /**
     * Each check comes as a confidence with its own threshold, and face_replaced is a plain
     * integer flag.
     */
    class FaceGenuineness {
        val synthetic_face_confidence = 0f

        val synthetic_face_threshold = 0f

        val mask_confidence = 0f

        val mask_threshold = 0f

        val screen_replay_confidence = 0f

        val screen_replay_threshold = 0f

        val face_replaced = 0
    }

    class Faces {
        val quality_threshold = 0f
        val rect: Rect? = null
        val orientation = 0
        val quality = 0f

        /**
         * The face box is given by its left and top edges plus width and height, all as floats.
         */
        class Rect {
            val width = 0f
            val top = 0f
            val left = 0f
            val height = 0f
        }
    }
}
