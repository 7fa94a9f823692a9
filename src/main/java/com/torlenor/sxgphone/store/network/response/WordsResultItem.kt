/*
 * Pairs a name with its item result detail in one value.
 */
package com.torlenor.sxgphone.store.network.response

data class WordsResultItem(val name: String,val itemInfo: ItemResultDetail)
