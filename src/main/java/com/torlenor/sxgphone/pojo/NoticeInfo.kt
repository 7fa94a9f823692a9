/*
 * Read-only string fields for one notice, each starting as an empty string.
 */
package com.torlenor.sxgphone.pojo

class NoticeInfo {
    val id:String = ""
    val title:String = ""
    val detail:String = ""
    val province:String = ""
    val city:String = ""
    val create_time:String = ""
    val status:String    = ""
}
