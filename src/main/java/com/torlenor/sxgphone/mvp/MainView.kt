/*
 * Main-screen callbacks: order permission, initial login and manager flags, and possibly null
 * notices.
 */
package com.torlenor.sxgphone.mvp

import com.torlenor.sxgphone.pojo.NoticeInfo

/**
 * @ClassName MainView
 */
interface MainView {

    fun checkCreateOrderResult(result: Boolean)
    fun initView(isLogin: Boolean, isManager: Boolean)
    fun showNotice(notice: List<NoticeInfo>?)

}
