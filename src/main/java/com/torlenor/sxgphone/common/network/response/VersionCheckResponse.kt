/*
 * Holds the fields of an upgrade check result, each defaulting to an empty string or false.
 */
package com.torlenor.sxgphone.common.network.response

// 检查升级
class VersionCheckResponse {

val version: String = ""
val type: String = ""//类型
val updateContent: String = ""//升级内容
val resourceUrl: String = ""//升级资源下载地址
val webUrl: String = ""//升级应用市场下载的地址
val buildNumber: String = ""//升级新版本的buildNumber

val isForce: Boolean = false

val isNeedShow: Boolean = false
}
