package com.torlenor.sxgphone.common.util

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Description: 文件Uri转换绝对路径的方法
 */
object UriPathUtil {

    /**
     * 文件Uri转换绝对路径
     */
    @SuppressLint("NewApi")
    fun getPath(context: Context, uri: Uri): String? {
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Document ids have the form "volume:relative path", e.g. "primary:DCIM/a.jpg"
                // splits into ["primary", "DCIM/a.jpg"].
                val split = splitDocumentId(docId)
                val type = split[0]
                // Only the primary volume is mapped to a path. Other volumes fall through to the
                // final null.
                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider
                val docId = DocumentsContract.getDocumentId(uri)
                // The Downloads document id is parsed as a numeric row id. A non-numeric id, such as
                // a prefixed one, gives null.
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), docId.toLongOrNull() ?: return null)
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                val split = splitDocumentId(docId)
                val type = split[0]
                var contentUri: Uri? = null
                when (type) {
                    "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                // The part after the colon is the media row id, matched against the _id column.
                // Other media types give null.
                return contentUri?.let { getDataColumn(context, it, "_id=?", arrayOf(split[1])) }
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {// MediaStore (and general)
            // For this authority the last path segment is returned as is, without querying the
            // provider.
            return if (isGooglePhotosUri(uri)) uri.lastPathSegment else getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {// File
            // A file URI already carries the filesystem path.
            return uri.path
        }
        return null
    }

    /**
     * 拆分文档id
     */
    private fun splitDocumentId(docId: String): Array<String> {
        // Trailing empty parts are dropped, so "image:" gives ["image"] and "a:b:c" gives three
        // parts.
        return docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    /**
     * 获取数据列
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        // The _data column holds the absolute file path in MediaStore-backed providers.
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            // Only the first row is read. An empty result returns null.
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            // Closing in finally releases the cursor on both return and exception.
            cursor?.close()
        }
        return null
    }

    /**
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }
}
