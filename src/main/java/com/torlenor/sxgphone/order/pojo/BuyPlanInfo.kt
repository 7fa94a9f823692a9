/*
 * Holds a private list of title/value pairs that starts out empty.
 */
package com.torlenor.sxgphone.order.pojo

class BuyPlanInfo {
    private var datas: List<Data> = ArrayList()

    class Data {
        var title: String = ""
        var value: String = ""
    }
}
