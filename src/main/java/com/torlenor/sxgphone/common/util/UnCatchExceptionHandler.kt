/*
 * Process-wide handler for uncaught exceptions, created lazily as a synchronized singleton: it
 * prints the stack trace, finishes activities through ActivityStack and ends the process with
 * System.exit(0).
 */
package com.torlenor.sxgphone.common.util

import kotlin.LazyThreadSafetyMode

/**
 * 未捕获异常处理：打印异常并退出应用
 */
class UnCatchExceptionHandler private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        val instance: UnCatchExceptionHandler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UnCatchExceptionHandler()
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable?) {
        ex?.printStackTrace()
        exitApp()
    }

    private fun exitApp() {
        ActivityStack.instance.finishAll()
        System.exit(0)
    }
}
