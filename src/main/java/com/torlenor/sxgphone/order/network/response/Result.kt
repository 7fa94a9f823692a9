/*
 * Holds a Float score and a list of Face entries, defaulting to zero and empty.
 */
package com.torlenor.sxgphone.order.network.response

data class Result(
    /**
     * 识别相似度
     */
    val score: Float = 0.0F,
    val face_list:List<Face> = ArrayList()
)
