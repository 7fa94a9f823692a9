/*
 * Holds sales totals across all stores: an overall count and amount, a per-store breakdown and a
 * per-package breakdown by fund plan.
 */
package com.torlenor.sxgphone.store.network.response

class AllStoreSalesResponse {
    var totalCount: Int = 0
    var totalAmountAll: Int = 0
    var stores: List<StoreSales> = mutableListOf()
    var packages: List<PackageSales> = mutableListOf()

    class StoreSales {
        var totalCount: Int = 0
        var totalAmount: Int = 0
        var storeCode: String = ""
        var name: String = ""
    }

    class PackageSales {
        var total_count = 0
        var total_loan_amount = 0
        var fund_plan_id: String = ""
        var fund_plan_info: String = ""
    }

}
