/*
 * Produces a stable terminal ID: an MD5 hex hash of device identifiers that is stored on first use
 * and reused later even if the identifiers change. getTerminalId reads a JSON record from the
 * ".terminal" file. That file is on external storage when storage is mounted and the SDK is below
 * M, and otherwise in the app's private files directory. The read, write and delete helpers are
 * picked by that same condition. The hasReported flag is shared across calls in the process.
 */
package com.torlenor.sxgphone.common.util

import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import com.torlenor.sxgphone.common.util.codec.Md5Hasher
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader

/**
 * 类的介绍：ID操作
 */
object TerminalId {

    /**
     * Set on the first mismatch between stored and current identifiers, so the comparison map is
     * built at most once per process.
     */
    private var hasReported = false

    /**
     * 根据设备信息生成哈希后的TerminalID
     * @param ctx Context
     * @return String TerminalID
     */
    private fun buildHashedId(ctx: Context): String {
        // IMEI is read twice; an empty value or two differing reads switches the hash input to the
        // CPU serial, so the result does not rest on a missing or unstable IMEI.
        val imei1 = DeviceInfo.getImei(ctx)
        val imei2 = DeviceInfo.getImei(ctx)
        var idString: String = if (TextUtils.isEmpty(imei1) || imei1 != imei2) {
            // IMEI check
            DeviceInfo.getCpuSerial() + DeviceInfo.getAndroidId(ctx) + DeviceInfo.getMacAddress(ctx)
        } else {
            DeviceInfo.getImei(ctx) + DeviceInfo.getAndroidId(ctx) + DeviceInfo.getMacAddress(ctx)
        }
        // Empty parts simply drop out of the concatenation before hashing, e.g. with no MAC the
        // input is serial plus Android ID.
        idString = Md5Hasher.md5Hex(idString.toByteArray(), "UTF-8")

        return idString
    }

    fun getTerminalId(context: Context): String {
        //基础数据
        val mac = DeviceInfo.getMacAddress(context)
        val androidid = DeviceInfo.getAndroidId(context)
        val imei = DeviceInfo.getImei(context)
        //新的terminaid
        var newTerminalId = buildHashedId(context)
        val sdMounted = DeviceInfo.isSdCardMounted()

        // The record is looked for under the same condition used for writing and deleting below,
        // so reads go where writes went.
        val terminalId: String?
        if (sdMounted && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            terminalId = readExternalFile(".terminal")
        } else {
            terminalId = readInternalFile(context, ".terminal")
        }

        //存在的terminalid
        if (TextUtils.isEmpty(terminalId)) {
            // no stored terminal id, creating one
            val termlidjson = JSONObject()
            // First run: the current identifiers and new hash are saved as JSON and the new hash
            // is returned; if building the JSON fails, execution continues to the parsing step
            // below.
            try {
                termlidjson.put("mac", mac)
                termlidjson.put("androidid", androidid)
                termlidjson.put("imei", imei)
                termlidjson.put("terminlid", newTerminalId)
                if (sdMounted && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    writeExternalFile(termlidjson.toString(), ".terminal")
                } else {
                    writeInternalFile(termlidjson.toString(), context, ".terminal")
                }
                return newTerminalId
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }


        try {
            // A record missing any of the four keys throws JSONException, handled by the catch
            // below.
            val termlidjson = JSONObject(terminalId)
            val oldmac = termlidjson.getString("mac")
            val oldandroidid = termlidjson.getString("androidid")
            val oldimei = termlidjson.getString("imei")
            val oldterId = termlidjson.getString("terminlid")

            // Any difference, e.g. a stored mac that no longer matches the current one, keeps the
            // stored ID instead of the new hash, so the terminal ID stays stable across such
            // changes.
            if (oldmac != mac || oldandroidid != androidid || oldimei != imei || oldterId != newTerminalId) {
                if (!hasReported) {
                    val map = HashMap<String, String>()
                    map.put("mac", mac)
                    map.put("androidid", androidid)
                    map.put("imei", imei)
                    map.put("terminlid", newTerminalId)
                    map.put("old_mac", oldmac)
                    map.put("old_androidid", oldandroidid)
                    map.put("old_imei", oldimei)
                    map.put("old_terminlid", oldterId)
                    hasReported = true
                }

                newTerminalId = oldterId
            }
        } catch (e: JSONException) {
            // An unreadable record is deleted and the new hash is returned unsaved; the next call
            // then takes the first-run path and writes a fresh record.
            if (sdMounted && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                deleteExternalFile(".terminal")
            } else {
                deleteInternalDir(context, ".terminal")
            }
            e.printStackTrace()
        }

        return newTerminalId
    }

    private fun deleteExternalFile(infile: String) {
        try {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val sd = Environment.getExternalStorageDirectory()
                val file = File(sd.absolutePath + File.separator + infile)
                // delete if this file exists
                if (file.exists()) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Removes the named file from the app's private files directory; any exception is swallowed.
     */
    fun deleteInternalDir(context: Context, openidFile: String) {
        try {
            val dir = context.getFileStreamPath(openidFile)

            if (dir != null && dir.exists()) {
                dir.delete()
            }
        } catch (e: Exception) {
            return
        }

    }

    private fun writeExternalFile(content: String, outfile: String) {
        val sdCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        try {
            if (sdCardExist) {
                val sd = Environment.getExternalStorageDirectory()
                val targetFile = File(sd.absolutePath + File.separator + outfile)
                if (!targetFile.parentFile.exists()) {
                    targetFile.parentFile.mkdir()
                    targetFile.createNewFile()
                } else if (!targetFile.exists()) {
                    targetFile.createNewFile()
                }
                //覆盖写入文件
                val fos = FileOutputStream(targetFile)
                fos.write(content.toByteArray())
                fos.close()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * MODE_PRIVATE overwrites any existing file; write failures are printed and not passed to the
     * caller.
     */
    private fun writeInternalFile(content: String, context: Context, outfile: String) {
        try {
            //获取FileOutputStream对象
            val fos = context.openFileOutput(outfile, Context.MODE_PRIVATE)//如果文件不存在，就创建该文件
            val buf = content.toByteArray()
            fos.write(buf)
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns null when the file cannot be opened, e.g. on first run, because openFileInput throws
     * and the exception is caught.
     */
    private fun readInternalFile(context: Context, fileName: String): String? {
        var result: String? = null
        try {
            val inputStream = context.openFileInput(fileName)
            if (inputStream != null) {
                val array = ByteArrayOutputStream()
                // The buffer is sized by available(), or 1024 bytes when that reports 0; the loop
                // reads until -1, so larger files are still read in full.
                val available = if (inputStream.available() == 0) 1024 else inputStream.available()
                val data = ByteArray(available)
                var len: Int //end of file is -1
                do {
                    len = inputStream.read(data)
                    if (len > 0) {
                        array.write(data, 0, len)
                    }
                } while (len != -1)
                array.close()
                inputStream.close()
                result = array.toString()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }


    /**
     * 根据文件名读取
     *
     * @param infile
     * @return
     */
    private fun readExternalFile(infile: String): String? {
        var result: String? = null
        val sdCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (sdCardExist) {
            try {
                val sd = Environment.getExternalStorageDirectory()
                val outFileStr = sd.absolutePath + File.separator + infile
                val sourceFile = File(outFileStr)
                if (sourceFile.exists()) {
                    val input = FileInputStream(sourceFile)
                    val mBufferedReader = BufferedReader(InputStreamReader(input))
                    var line: String? = ""
                    var content = ""
                    while ({ line = mBufferedReader.readLine();line }() != null) {
                        if (line!!.trim { it <= ' ' }.length > 0) {
                            content += line
                        }
                    }
                    input.close()
                    result = content
                }
            } catch (e: Exception) {
            }

        }
        return result
    }

}
