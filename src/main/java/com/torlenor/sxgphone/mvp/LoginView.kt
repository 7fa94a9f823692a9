/*
 * Screen callbacks for login results and the SMS-code countdown.
 */
package com.torlenor.sxgphone.mvp

interface LoginView {
    fun loginSuccess()
    fun loginFailure()
    fun getSmscodeStart(restTime: Long)
    fun getSmscodeFinish()
}
