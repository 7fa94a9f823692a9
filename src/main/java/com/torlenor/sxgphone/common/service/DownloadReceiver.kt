/*
 * Handles system broadcasts for the app's self-update. When a download completes, it compares the
 * download ID with the "id" saved in the "clientVersion" preferences. On a match it finds the
 * successful download's local file, opens the package installer on it and ends its own process.
 * When a package is replaced, it schedules deletion of the file this instance holds, if any.
 * Notification clicks are received but do nothing.
 */
package com.torlenor.sxgphone.common.service

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.text.TextUtils

import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.PrefsUtil

import java.io.File

/**
 * 版本升级接收器
 */
class DownloadReceiver : BroadcastReceiver() {
    /**
     * [DownloadManager]
     */
    private var downloadManager: DownloadManager?=null
    /**
     * 下载的文件
     */
    private var file: File? = null

    override fun onReceive(context: Context, intent: Intent) {
        when(intent.action) {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                // 获取系统DownloadManager服务
                downloadManager = context
                        .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // 拿到返回的下载ID
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                val mDownload = PrefsUtil.getPrefsWithListener(context, "clientVersion", null)
                // Falls back to -1 when no ID was stored, while a missing extra gives 0, so the
                // two defaults never match each other.
                val downloadId = mDownload.getLong("id", -1)
                //判断是否等于调用Download的下载ID
                if (downloadId == id) {
                    val query = DownloadManager.Query()
                    query.setFilterById(id)
                    // Filtering by ID and by STATUS_SUCCESSFUL together means a failed or
                    // unfinished download returns no row. In that case file stays null and no
                    // install starts.
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
                    val c = downloadManager!!.query(query)
                    if (c != null) {
                        if (c.moveToFirst()) {
                            val fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            // Only a non-empty local URI is used, and only its path is kept to
                            // build the File.
                            if (!TextUtils.isEmpty(fileUri)){
                                val downloadedUri = Uri.parse(fileUri)
                                val path = downloadedUri.path
                                file = File(path)
                            }
                        }
                        c.close()
                    }
                    if (null != file) {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        val uri: Uri

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            uri = FileProvider.getUriForFile(context.applicationContext,
                                    context.packageName + ".fileProvider",
                                    file!!)
                        } else {
                            uri = Uri.parse("file://$file")
                        }
                        i.setDataAndType(uri, "application/vnd.android.package-archive")
                        context.startActivity(i)
                        // Ends the app's own process straight after handing the APK to the
                        // installer.
                        android.os.Process.killProcess(android.os.Process.myPid())
                    }
                }
            }

            Intent.ACTION_PACKAGE_REPLACED -> {
                //这里删除是为了app覆盖升级成功后删除下载在本地的升级包
                file?.deleteOnExit()
                AppLogger.debug("版本升级", "已删除下载的安装包")
            }
            DownloadManager.ACTION_NOTIFICATION_CLICKED -> {

            }
        }
    }

}
