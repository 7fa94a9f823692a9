/*
 * A key/value pair for picker options; both getters return an empty string for a null field, and
 * the value defaults to empty.
 */
package com.torlenor.sxgphone.common.ui.widget

class OptionItem {
    private var key: String? = ""
    private var value: String? = ""

    constructor(key: String) {
        this.key = key
    }

    constructor(key: String, value: String) {
        this.key = key
        this.value = value
    }

    fun getKey(): String {
        return if (key == null) "" else key!!
    }

    fun getValue(): String {
        return if (value == null) "" else value!!
    }
}
