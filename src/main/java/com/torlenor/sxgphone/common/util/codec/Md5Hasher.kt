/*
 * Computes an MD5 digest of a byte array and returns it as lowercase hex, two characters per byte;
 * if MD5 is unavailable it prints the stack trace and returns an empty string.
 */
package com.torlenor.sxgphone.common.util.codec

import java.security.MessageDigest

object Md5Hasher {
    fun md5Hex(content : ByteArray ,inputCharset : String) : String {
        val message = try {
            MessageDigest.getInstance("MD5")
        } catch (e : Exception) {
            e.printStackTrace()
            return ""
        }
        //对输入的字节数组进行md5加密摘要，返回一个加密的字节数组
        val digest = message.digest(content)
        val stringBuffer = StringBuffer()
        for (aByte in digest) {
            var i = aByte.toInt()
            // Bytes are signed, so -1 becomes 255; values under 16 get a leading zero, so 0x0a
            // prints as 0a and 16 bytes always give 32 characters.
            if (i < 0) {
                i += 256
            }
            if (i < 16) {
                stringBuffer.append("0")
            }
            stringBuffer.append(Integer.toHexString(i))
        }
        return stringBuffer.toString()
    }
}
