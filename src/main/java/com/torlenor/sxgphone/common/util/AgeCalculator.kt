package com.torlenor.sxgphone.common.util

import java.text.SimpleDateFormat
import java.util.Calendar

class AgeCalculator(private val certNo: String?) {
    // Age in whole years today, from the birth date `date` read from the ID card (the caller passes the card's birthday).
    fun calculateAge(date: String, pattern: String): Int {
        val birth = Calendar.getInstance().apply { time = SimpleDateFormat(pattern).parse(date) }
        val on = Calendar.getInstance()
        val age = on.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val md = { c: Calendar -> c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH) }
        return if (md(on) < md(birth)) age - 1 else age
    }
}
