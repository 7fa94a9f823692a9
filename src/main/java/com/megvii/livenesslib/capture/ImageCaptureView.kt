/*
 * Receives the path of an image file produced by a capture.
 */
package com.megvii.livenesslib.capture

interface ImageCaptureView {

    fun onImageSaved(path: String)
}
