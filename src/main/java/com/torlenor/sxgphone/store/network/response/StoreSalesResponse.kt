/*
 * Holds one store's sales totals, with a per-clerk breakdown and a per-package breakdown by fund
 * plan.
 */
package com.torlenor.sxgphone.store.network.response

class StoreSalesResponse {
    var totalCount: Int = 0
    var totalAmount: Int = 0
    var clerks: MutableList<ClerkSales> = mutableListOf()
    var packages: MutableList<PackageSales> = mutableListOf()

    class ClerkSales {
        var clerkCode: String = ""
        var name: String = ""
        var totalCount: Int = 0
        var totalAmount: Int = 0
    }

    class PackageSales {
        var total_count = 0
        var total_loan_amount = 0
        var fund_plan_id: String = ""
        var fund_plan_info: String = ""
    }

}
