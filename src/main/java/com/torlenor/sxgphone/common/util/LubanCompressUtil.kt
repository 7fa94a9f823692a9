/*
 * Compresses images with Luban into the app's cache directory and leaves files of 100 KB or less
 * as they are. It works either through a builder whose results go to a listener, or through a
 * blocking call that returns the file.
 */
package com.torlenor.sxgphone.common.util

import com.torlenor.sxgphone.common.BaseApplication
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class LubanCompressUtil {

    class LubanCompressCallback(private val listener: LubanCompressListener?) : OnCompressListener {
        override fun onSuccess(file: File?) {
            // Success reaches the listener only when both the listener and the file are non-null;
            // the size is logged in kilobytes as a float.
            if (listener != null && file != null) {
                AppLogger.error("压缩后图片", "路径=${file.path}，大小=${file.length() / 1024F}")
                listener.compressSuccessCallback(file)
            }
        }

        override fun onError(e: Throwable?) {

        }

        override fun onStart() {

        }

    }
    interface LubanCompressListener{
        fun compressSuccessCallback(file: File)
    }


    /**
     * The holder object is initialized on first access, so the shared instance is built the first
     * time the companion's instance is read.
     */
    private object InstanceHolder {
        val instance = LubanCompressUtil()
    }


    /**
     * Returns the configured builder with no image loaded; the caller adds the images and starts
     * it.
     */
    fun createCompressor(listener: LubanCompressListener?) =
         Luban.with(BaseApplication.instance)
            .setTargetDir(BaseApplication.instance.cacheDirectory.path).ignoreBy(100).setCompressListener(LubanCompressCallback(listener))

    /**
     * Compresses on the calling thread and returns the resulting file.
     */
    fun compressFile(path:String):File=Luban.with(BaseApplication.instance)
        .setTargetDir(BaseApplication.instance.cacheDirectory.path).ignoreBy(100).load(path).get(path)

    companion object {
        val instance: LubanCompressUtil
            get() = InstanceHolder.instance
    }

}
