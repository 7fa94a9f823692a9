/*
 * Holds a returned count of failed recognitions, zero by default.
 */
package com.torlenor.sxgphone.order.network.response

class RecognitionFailedQueryResponse{
    //返回计数
    val failedCount:Int = 0
}
