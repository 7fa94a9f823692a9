package com.torlenor.sxgphone.common.util

import java.text.SimpleDateFormat
import java.util.Calendar

class AgeCalculator(private val certNo: String?) {
    // Age in whole years on `date`, from the birth date yyyyMMdd at index 6..13 of an 18-digit ID number.
    fun calculateAge(date: String, pattern: String): Int {
        val birth = Calendar.getInstance().apply { time = SimpleDateFormat("yyyyMMdd").parse(certNo!!.substring(6, 14)) }
        val on = Calendar.getInstance().apply { time = SimpleDateFormat(pattern).parse(date) }
        val age = on.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val md = { c: Calendar -> c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH) }
        return if (md(on) < md(birth)) age - 1 else age
    }
}
