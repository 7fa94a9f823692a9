/*
 * Holds a rectangle as a left/top offset plus width and height.
 */
package com.torlenor.sxgphone.store.network.response

data class Location(
    val width: Int,
    val top: Int,
    val height: Int,
    val left: Int
)
