/*
 * Defines app-wide values: storage paths under one root on external storage, photo-source tags,
 * photo-type codes, cache and message keys, and yes/no flag strings.
 */
package com.torlenor.sxgphone.common.appconstants

import android.os.Environment

/**
 * @ClassName: MyDefineConstants
 * @Description: 自定义常量
 */
interface MyDefineConstants {

    /**
     * appRootPath and PIC_CACHE_DIR are computed when this companion first initializes, and const
     * values are inlined without triggering that. For example, /sdcard gives /sdcard/sxgandroid/
     * and /sdcard/sxgandroid/pic/.
     */
    companion object {

        /**app根目录路径*/
        val appRootPath = Environment.getExternalStorageDirectory().path + "/sxgandroid/"
        //自定义拍照
        const val TAKEPHOTO_CUSTOM = "takephoto_custom"
        //系统拍照
        const val TAKEPHOTO_SYSTEM = "takephoto_system"
        //相册
        const val PHOTO_GALLERY = "photo_gallery"
        /**身份证正面类型*/
        const val PHOTO_TYPE_IDCARD_RIGHT = 0
        /**身份证反面类型*/
        const val PHOTO_TYPE_IDCARD_BACK = 1
        /**银行卡正面类型*/
        const val PHOTO_TYPE_BANKCARD = 2
        /**缓存用户信息的key*/
        const val CACHE_USERINFO = "userInfo"
        /**客户端版本号*/
        const val CLIENT_VERSION = "clientVersion"

        /**模块间传递 组件间通过IProvider方式传递时，通信key*/
        const val MOUDLE_MSG_QUERY_BANKACCOUNTS = "queryBankAccounts"
        /**模块间传递 组件间通过IProvider方式传递时，通信key*/
        const val MODULE_MSG_QUERY_DEVICES = "getAllDevices"
        /**订单模块消息插件类名*/
        const val ORDER_MSGPLUGIN = "com.torlenor.sxgphone.order.OrderMsgPlugin"

         //是否退出应用
        const val EXITAPP_YES = "1"
        const val EXITAPP_NO = "0"

        /**
         * Shares "1" with EXITAPP_YES, so the string alone cannot tell the two flags apart.
         */
        const val NEED_AGENCYINFO_QUERY = "1"//是否需要渠道信息查询
        /**图片缓存目录*/
        val PIC_CACHE_DIR = appRootPath + "pic/"
        /**日志目录*/
        fun getLogDir(): String = appRootPath + "log/"
    }

}
