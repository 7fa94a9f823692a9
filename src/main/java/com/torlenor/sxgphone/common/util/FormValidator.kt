/*
 * Checks user-entered form fields and shows a localized toast when a check fails. It also parses
 * numbers with a zero fallback.
 */
package com.torlenor.sxgphone.common.util

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.R

import java.util.regex.Pattern

object FormValidator {

    fun isValidPhone(phone: String?): Boolean {
        if (!phone.isNullOrBlank()) {
            // Checks only the length and the leading "1", not that the rest are digits, so
            // "1abcdefghij" passes.
            if (phone.length == 11 && phone.startsWith("1")) {
                return true
            }
        }
        val phoneStr = BaseApplication.app.getString(R.string.phone_invalid)
        BaseApplication.app.showToast(phoneStr)
        return false
    }

    fun isValidImei(imei: String?): Boolean {
        // A null or blank IMEI fails without a toast, unlike the other checks.
        if (imei.isNullOrBlank()) {
            return false
        } else {
            // The range is inclusive, so lengths 15, 16 and 17 pass.
            if (imei.length !in 15..17) {
                val imeiStr = BaseApplication.app.getString(R.string.imei_invalid)
                BaseApplication.app.showToast(imeiStr)
                return false
            }
        }
        return true
    }

    fun isValidIdNo(idNo: String?): Boolean {
        // Accepts 15 digits, or 17 digits followed by a digit or an uppercase X; a lowercase x is
        // rejected.
        val regEx = "(^\\d{15}$)|(^\\d{17}(\\d|X)$)"
        if (!Pattern.matches(regEx, idNo)) {
            val idNoStr = BaseApplication.app.getString(R.string.idno_invalid)
            BaseApplication.app.showToast(idNoStr)
            return false
        }
        return true
    }

    fun isValidBankCard(cardNo: String?): Boolean {
        if (cardNo.isNullOrBlank()) {
            val cardNoStr = BaseApplication.app.getString(R.string.bankcard_no_invalid)
            BaseApplication.app.showToast(cardNoStr)
            return false
        }
        cardNo.forEach {
            // Only ASCII digits are accepted; there is no length or checksum test, so "1" passes.
            if (it !in '0'..'9') {
                val errStr = BaseApplication.app.getString(R.string.bankcard_no_invalid)
                BaseApplication.app.showToast(errStr)
                return false
            }
        }
        return true
    }

    fun parseDoubleSafe(value: String?): Double {
        if (!value.isNullOrBlank()) {
            try {
                return value.toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A null, blank or unparsable value gives 0.0, which cannot be told apart from a real
        // zero.
        return 0.00
    }
}
