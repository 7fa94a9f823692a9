/*
 * Wraps one face token string, empty when none is given.
 */
package com.torlenor.sxgphone.order.network.response

data class Face(
    val face_token: String = ""
)
