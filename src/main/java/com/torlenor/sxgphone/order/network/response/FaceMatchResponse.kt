/*
 * Carries a face-comparison reply: error code and message, log id, and an optional Result.
 */
package com.torlenor.sxgphone.order.network.response

class FaceMatchResponse{
    val error_code: Int? = null
    val error_msg: String = ""

    /**
     * 请求的日志数据
     */
    val log_id: Long = 0L

    val result: Result? = null
    val timestamp: Int = 0
    val cached: Int = 0

    companion object{
        /**
         * Shared threshold score; the private setter means only the companion object can reassign
         * it.
         */
        var FACE_MATCH_REFER_SCORE = 80F
            private set
    }

}
