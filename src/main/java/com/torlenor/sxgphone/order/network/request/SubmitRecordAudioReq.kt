/*
 * Mutable request holding an order reference, two optional photo files, and recording data with
 * its length as strings.
 */
package com.torlenor.sxgphone.order.network.request

import com.torlenor.sxgphone.common.network.request.BaseRequest
import java.io.File

class SubmitRecordAudioReq: BaseRequest() {
    var refId: String? = ""
    var browsingPhoto: File? = null
    var readingPhoto: File? = null
    var recording: String = ""
    var recordingFileLength: String = ""
}
