/*
 * Pairs one recognised text string with its bounding Location.
 */
package com.torlenor.sxgphone.store.network.response

data class ItemResultDetail(
    val location: Location,
    val words: String
)
