/*
 * Holds a bank as a code and value pair, both empty by default.
 */
package com.torlenor.sxgphone.store.pojo

class BankInfo{
    var code:String=""
    var value:String=""
}
