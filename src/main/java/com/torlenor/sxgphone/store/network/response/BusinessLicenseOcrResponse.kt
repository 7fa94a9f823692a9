/*
 * Holds the result of an OCR of a business licence: a log id, a direction, the number of
 * recognised words and the raw words_result JSON object.
 */
package com.torlenor.sxgphone.store.network.response

import org.json.JSONObject

data class BusinessLicenseOcrResponse(
    val log_id: Long,
    val direction: Int,
    val words_result_num: Int,
    val words_result: JSONObject
)
