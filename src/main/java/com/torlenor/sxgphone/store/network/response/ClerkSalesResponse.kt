/*
 * Holds one clerk's sales counts and amounts for the day, week and month, plus a list of daily
 * totals. The setters are private, so the figures are read-only outside this class.
 */
package com.torlenor.sxgphone.store.network.response

class ClerkSalesResponse {
    var dayAmount: Int = 0
        private set
    var dayCount: Int = 0
        private set
    var monthAmount: Int = 0
        private set
    var monthCount: Int = 0
        private set

    var weekAmount: Int = 0
        private set
    var weekCount: Int = 0
        private set

    val dailySales: MutableList<DailySales> = mutableListOf()

    /**
     * An inner class, so each instance holds a reference to an enclosing ClerkSalesResponse.
     */
    inner class DailySales {
        var total_count = 0
        var total_loan_amount = 0
        var create_time: String? = null
    }

}
