/*
 * Saves a bitmap as a quality-100 JPEG under DCIM/Camera on external storage and registers it in
 * the MediaStore. It then asks the system to scan it, by broadcast or through
 * MediaScannerConnection as the caller chooses. A toast reports failure or success.
 */
package com.torlenor.sxgphone.common.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.torlenor.sxgphone.common.R
import java.io.File
import java.io.FileOutputStream

/**
 * 图片保存与媒体扫描工具类.
 */
object ScannerUtils {

    /**
     * RECEIVER selects the scan broadcast; MEDIA selects MediaScannerConnection.
     */
    enum class ScannerType {
        RECEIVER, MEDIA
    }

    fun saveBitmapToGallery(context: Context, bitmap: Bitmap, type: ScannerType) {
        val dataFile = File(Environment.getExternalStorageDirectory().absolutePath, "DCIM/Camera")
        if (!dataFile.exists()) {
            dataFile.mkdirs()
        }
        // A millisecond timestamp keeps names apart, giving names like authorization_<millis>.jpg.
        val fileName = "authorization_" + System.currentTimeMillis().toString() + ".jpg"
        val file = File(dataFile, fileName)
        try {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
            showToastById(context, R.string.authorization_str_save_fail)
            // A failed write ends here with the failure toast, and no MediaStore insert or scan is
            // attempted.
            return
        }
        try {
            val contentResolver = context.contentResolver
            // Failures of the MediaStore insert are only logged; the scan and the success toast
            // still run.
            val cv = ContentValues(1)
            cv.put(MediaStore.Images.Media.DATA, file.absolutePath)
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        when (type) {
            ScannerType.RECEIVER -> sendScanBroadcast(context, file.absolutePath)
            ScannerType.MEDIA -> scanMediaFile(context, file.absolutePath)
        }
        if (!bitmap.isRecycled) {
            System.gc()
        }
        showToastById(context, R.string.authorization_str_save_ok)
    }

    /**
     * 发送广播使图库更新
     */
    private fun sendScanBroadcast(context: Context, filePath: String) {
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
        Log.v("TAG", "receiver scanner completed")
    }

    /**
     * 媒体扫描
     * @param context Context
     * @param filePath String
     */
    private fun scanMediaFile(context: Context, filePath: String) {
        // MIME types and the callback are null, so the scan runs without reporting when it
        // completes.
        MediaScannerConnection.scanFile(context, arrayOf(filePath), null, null)
    }
}
