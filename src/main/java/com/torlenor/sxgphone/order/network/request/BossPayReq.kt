/*
 * Declares a request class with no members.
 */
package com.torlenor.sxgphone.order.network.request

class BossPayReq
