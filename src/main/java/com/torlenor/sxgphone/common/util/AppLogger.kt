/*
 * Writes debug and error messages to Logcat and appends each one as a JSON line to a log file on
 * external storage. Every message is dropped while DEBUG_ENABLED is false, and it is also dropped
 * when it is empty. debug and error tag the Logcat line with the caller's file, line and method,
 * then pass the message to writeLog. writeLog writes through writeFile only when the app holds the
 * external-storage write permission. writeFile closes its writer through the lambda that
 * closeAction returns.
 */
package com.torlenor.sxgphone.common.util

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.appconstants.MyDefineConstants

import java.io.Closeable
import java.io.File
import java.io.FileWriter
import java.io.IOException

import org.json.JSONObject

object AppLogger {

    /**
     * debug开关
     */
    private const val DEBUG_ENABLED = false

    /**
     * 否为Debug模式
     */
    val isDebug: Boolean
        get() = DEBUG_ENABLED

    /**
     * log输出
     */
    fun debug(tag: String, msg: String) {
        // Returns early while the switch is off, so with DEBUG_ENABLED set to false nothing
        // reaches Logcat or the file.
        if (!DEBUG_ENABLED || TextUtils.isEmpty(msg)) {
            return
        }

        // The stack frame is picked at a fixed depth of 3; a call made through i or d adds one
        // frame, so the reported location shifts by one level.
        val stackTraceElement = Thread.currentThread().stackTrace[3]
        val classLine = stackTraceElement.fileName + "(" + stackTraceElement.lineNumber + ")"
        val caller = classLine + " " + stackTraceElement.methodName
        Log.d(tag, "$caller: $msg")
        // Only the bare message goes to the file, without the caller prefix that Logcat gets.
        writeLog(tag, msg)
    }

    /**
     * i and d both log at debug level; neither uses Log.i.
     */
    fun i(tag: String, msg: String) = debug(tag, msg)

    fun d(tag: String, msg: String) = debug(tag, msg)

    fun error(tag: String, msg: String) {
        if (!DEBUG_ENABLED || TextUtils.isEmpty(msg)) {
            return
        }

        // Uses the same fixed frame depth as debug, so error must be called directly to report its
        // real caller.
        val stackTraceElement = Thread.currentThread().stackTrace[3]
        val classLine = stackTraceElement.fileName + "(" + stackTraceElement.lineNumber + ")"
        val caller = classLine + " " + stackTraceElement.methodName
        Log.e(tag, "$caller: $msg")
        writeLog(tag, msg)
    }

    /**
     * json格式log输出
     */
    fun writeLog(tag: String, msg: String) {
        // Any failure, including the RuntimeException that writeFile throws on an IOException, is
        // printed and swallowed, so logging never throws to the caller.
        try {
            val jsonObject = JSONObject()
            jsonObject.put(tag, msg)
            // Without the storage permission the entry is skipped silently, and only Logcat gets
            // it.
            if (ContextCompat.checkSelfPermission(BaseApplication.app, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Each entry becomes one line such as {"MainActivity":"started"} followed by CRLF,
                // appended to logs.txt.
                writeFile(MyDefineConstants.getLogDir(), "logs.txt", jsonObject.toString() + "\r\n", true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 写到文件
     *
     * @param filePath    String  路径字符串
     * @param append      boolean 是否以添加的方式写到文件
     * @param fileName    String  文件名,不包括文件路径的名称
     * @param content     String  文件内容
     */
    fun writeFile(filePath: String, fileName: String, content: String,
                  append: Boolean): Boolean {

        var fileWriter: FileWriter? = null

        // Empty content returns false before any file or directory is created; in every other case
        // the method returns true or throws.
        if (TextUtils.isEmpty(content)) {
            return false
        }
        try {
            // 根据路径创建对应的文件夹
            if (File(filePath).exists() && File(filePath).isDirectory) {
                // The path is built by plain concatenation, so filePath must end with a separator;
                // for example "/sdcard/app/log/" + "logs.txt".
                if (!File(filePath + fileName).exists()) {
                    File(filePath + fileName).createNewFile()
                }
            } else {
                File(filePath).mkdirs()
                File(filePath + fileName).createNewFile()
            }
            fileWriter = FileWriter(filePath + fileName, append)
            fileWriter.write(content)
            fileWriter.flush()
        } catch (ex: IOException) {
            // The IOException is wrapped as an unchecked exception, so callers see a
            // RuntimeException, not a false result.
            throw RuntimeException("IOException occurred. ", ex)
        } finally {
            // closeAction only builds a lambda, and the trailing () is what actually closes the
            // writer.
            closeAction(fileWriter)()
        }
        return true
    }

    /**
     * 关闭流
     */
    fun closeAction(closeable: Closeable?): () -> Unit? = {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (ioe: IOException) {
                throw RuntimeException("IOException occurred. ", ioe)
            }
        } else {
            null
        }
    }
}
