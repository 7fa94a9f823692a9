package com.torlenor.sxgphone.store.network.response

data class ItemResultDetail(
    val location: android.location.Location,
    val words: String
)
