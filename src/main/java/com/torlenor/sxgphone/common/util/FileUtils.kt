/*
 * Creates JPEG files named by a prefix and the current time in MyDefineConstants.PIC_CACHE_DIR,
 * writes bitmaps into them, and reads a file back as Base64 text; newFile makes the directory
 * first, so callers need not.
 */
package com.torlenor.sxgphone.common.util

import android.graphics.Bitmap
import android.util.Base64
import com.torlenor.sxgphone.common.appconstants.MyDefineConstants
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {
    private fun newFile(prefix: String): File {
        val dir = File(MyDefineConstants.PIC_CACHE_DIR)
        dir.mkdirs()
        // Two calls with one prefix in the same millisecond get the same file.
        return File(dir, "$prefix${System.currentTimeMillis()}.jpg")
    }

    fun createCaptureFile(): File = newFile("capture_")

    fun createPhotoFile(): File = newFile("photo_")

    fun saveBitmap(bitmap: Bitmap): File? = try {
        newFile("bitmap_").also { f -> FileOutputStream(f).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } }
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }

    fun convertToStr(path: String?): String =
            if (path.isNullOrBlank()) "" else Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
}
