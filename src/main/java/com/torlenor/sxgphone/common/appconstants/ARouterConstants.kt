/*
 * Gathers the string literals used to move between screens: route paths shaped as a slash-led
 * group segment plus a page name, and the keys for values passed along with a route. They are all
 * compile-time constants in one companion object, read as ARouterConstants.NAME, with no state or
 * call order involved. Each group-prefix constant ends in a slash, so it is a string prefix of its
 * routes, for example "/order/" is a prefix of "/order/createOrder". A route's section heading
 * does not fix its first segment, and several entries below begin with another section's prefix.
 */
package com.torlenor.sxgphone.common.appconstants

/**
 * @ClassName: ARouterConstants
 * @Description: 路由常量
 */
interface ARouterConstants {
    /**
     * Const vals here are inlined where they are used, so changing a value means every module that
     * reads it must be recompiled.
     */
    companion object {
        /**基础组件路由*/
        const val COMMON_MAIN_ACTIVITY = "/app/main"        //主页面
        const val COMMON_USERINFO_ACTIVITY = "/app/userInfo"      //店员账户信息
        const val COMMON_LOGIN_ACTIVITY = "/app/login"      //登录界面
        /**
         * Listed among the app routes, but its first segment is "/order/", the same as
         * ORDER_ROUTER_GROUP.
         */
        const val APP_CREATE_PLANPREVIEW_ACTIVITY = "/order/planPreview"//套餐预选界面

        const val WEBVIEW_ACTIVITY = "/app/web"    //WEB展示界面
        const val COMMON_SETTING_ACTIVITY  = "/app/setting"//设置页面
        /**
         * Begins with "/order/", like the order list route below, so it falls under
         * ORDER_ROUTER_GROUP even though it sits in the common block.
         */
        const val COMMON_ORDER_DETAIL_ACTIVITY  = "/order/orderDetail"    //订单详情页面
        const val COMMON_ORDER_LIST_ACTIVITY  = "/order/orderlist"    //订单列表
        /**
         * Its first segment "/comm/" matches none of the group prefix constants here.
         */
        const val COMM_PAGERIMGVIEW_ACTIVITY  = "/comm/PagerImageActivity"    //查看银行卡身份证大图
        const val COMMON_CHEATREJECT_ACTIVITY  = "/app/cheatReject"    //作弊拒绝
        const val COMMON_CLERKIDENTITYCHECK_ACTIVITY  = "/app/clerkidentitycheck"    //店员身份校验
        /**
         * Has three segments, and the first, "/store/", matches STOREHOST_ROUTER_GROUP.
         */
        const val COMMON_SALESMAN_TRADESCOUNT_ACTIVITY  = "/store/person/trades"    //业务员交易统计


        /**
         *订单模块相关
         */
        const val ORDER_ROUTER_GROUP  = "/order/"  //订单路由组前缀
        const val APP_QRCODE_ACTIVITY  = "/order/icon_qrcode"    //分享二维码
        /**
         * Sits in the order block, yet it begins with "/faceid/" and so matches
         * FACEID_AROUTER_GROUP, not ORDER_ROUTER_GROUP.
         */
        const val APP_TAKE_PHOTO_ACTIVITY  = "/faceid/takePhoto"
        const val APP_CREATE_ORDER_ACTIVITY  = "/order/createOrder"    //新建订单
        const val ORDER_CUSTOMER_NOTIFICATION_ACTIVITY  = "/order/customerNotification"    //顾客告知
        const val APP_SUPPORT_BANKLIST_ACTIVITY  = "/order/supportBanks"    //支持银行卡列表
        const val APP_UPLOAD_TRANS_VOUCHER_ACTIVITY  ="/order/uploadVoucher"

        /**
         * 意愿确认
         */
        const val AUDIO_RECORD_ACTIVITY = "/recorder/audioRecord"   // 意愿确认


        /**
         * face识别
         */
        const val FACEID_AROUTER_GROUP ="/faceid/"    //人脸识别模块
        const val FACEID_MEGLIVE_ACTIVITY = "/faceid/liveness"
        /**
         * These result routes share their tail words with the NAVWITH_IDCARD_RESULT and
         * NAVWITH_BANKCARD_RESULT keys, but the "/faceid/" prefix keeps a path and a key from ever
         * being the same string.
         */
        const val APP_IDCARD_CAPTURE_RESULT = "/faceid/idcardResult"    //身份证识别结果
        const val APP_BANKCARD_CAPTURE_RESULT = "/faceid/bankResult"    //银行卡识别结果


        /**
         * 店员归属路由
         */
        const val COMMON_CLERKAFFILIATION_ACTIVITY = "/app/clerkaffiliation"  // 店员归属



        /**-------------------------------------入驻模块 start-------------------------------**/
        /**入驻模块路由分组*/
        const val MANAGER_ROUTER_GROUP = "/join/"// 路由组
        /**主体核身*/
        const val MANAGER_JOIN_ACTIVITY = "/app/join"// 入驻路由
        /**人工审核签协议*/
        const val MANAGER_SIGN_ACTIVITY = "/join/sign"// 人工审核，签协议路由

        /**
         * "join" appears as both the first and the second segment, and only the first matches
         * MANAGER_ROUTER_GROUP.
         */
        const val MANAGER_JOIN_BIND_ACCOUNT = "/join/join/bindAccount"//绑定实体店信息

        const val MANAGER_ADD_BANKACCOUNT = "/join/join/addAccount"//添加银行账户

        /**
         * From here on, the join-section routes begin with "/store/", matching
         * STOREHOST_ROUTER_GROUP rather than MANAGER_ROUTER_GROUP.
         */
        const val MANAGER_JOIN_UPLOAD_INFO = "/store/join/upload"//上传入驻资料

        const val MANAGER_JOIN_UPLOAD_ADDITIONAL = "/store/join/uploadAdditional"//上传入驻附加资料

        const val MANAGER_VIEW_MERCHANT_INFO = "/store/merchantInfo"//入驻资料查看
        
        const val MANAGER_CHANGE_STOREHOST_ACTIVITY = "/store/updateStoreHost"//店长变更
		
		const val MANAGER_MODIFY_STOREHOST_PHONE_ACTIVITY = "/store/modifyStoreHostPhone"//店长手机号修改

        const val MANAGER_CORPORATIONPHONECHECK_ACTIVITY = "/store/corporationPhoneCheck"//法人手机号校验

        /**-------------------------------------入驻模块 end-------------------------------**/

        /**-------------------------------------店长模块 start-------------------------------**/

        /**店长模块路由组前缀*/
        const val STOREHOST_ROUTER_GROUP = "/store/"

        /**
         * Carries the MANAGER prefix in its name but sits in the store-host block, and its path
         * begins with "/store/".
         */
        const val MANAGER_CREATE_STORE_ACTIVITY = "/store/createStore"//创建门店
        /**
         * 店铺管理模块
         */
        /**店铺列表*/
        const val STOREHOST_STORE_LIST_ACTIVITY  = "/store/storelist"
        /**店铺基本信息*/
        const val STOREHOST_STORE_INFO_ACTIVITY  = "/store/storeInfo"
        /**店铺所处位置*/
        const val STOREHOST_STORE_LOCATION_ACTIVITY  = "/store/storeLocation"
        /**店铺设置*/
        const val STOREHOST_STORE_SETTING_ACTIVITY  = "/store/storeSetting"

        /**
         * 店铺交易统计
         */
        const val STOREHOST_STORE_TRADESCOUNT_ACTIVITY  = "/store/storeTrades"

        /**
         * Differs from STOREHOST_STORE_TRADESCOUNT_ACTIVITY only in the path tail, so the two are
         * easy to swap by mistake.
         */
        const val STOREHOST_ALL_STORES_TRADESCOUNT_ACTIVITY  = "/store/allStoreTrades"

        const val STOREHOST_SALESMAN_LIST_ACTIVITY = "/store/salesmanList" // 业务员列表
        /**
         * 业务员详情
         */
        const val STOREHOST_SALESMAN_DETAIL_ACTIVITY = "/store/salemanDetail"
        /**
         * 添加业务员
         */
        const val STOREHOST_ADD_SALESMAN_ACTIVITY = "/store/addSalesman"

        /**
         * 管理员手机号变更页面
         */
        const val STOREHOST_ADMINISTRATORPHONECHANGEACTIVITY="/store/administratorphonechangeactivity"
        /**
         * 管理员变更页面
         */
        const val STOREHOST_ADMINISTRATORCHANGEACTIVITY="/store/administratorchangeactivity"
        /**------------------------------------店长模块 end-----------------------------------------**/


        /***************************************************************************************
         *  页面间传递的参数名
         * ***************************************************************************************/
        /**传入暂存图片的地址*/
        const val NAVWITH_PRE_PATH = "pre_path"
        /**身份证文件路径*/
        const val NAVWITH_IDCARD_IMGPATH = "idcardImg"
        /**身份证信息实体*/
        const val NAVWITH_IDCARD_RESULT = "idcardResult"
        /**银行卡放置路径*/
        const val NAVWITH_BANKCARD_IMGPATH = "bankcardImg"
        /**银行卡信息实体*/
        const val NAVWITH_BANKCARD_RESULT = "bankcardResult"
        /**身份证证件号*/
        const val NAVWITH_IDCARD_NO = "idcardNo"
        /**照片类型*/
        const val NAVWITH_PHOTOTYPE = "photoType"
        /**图片回传地址*/
        const val NAVWITH_PHOTO_BACK_FILE = "imgFilePath"

        const val NAVWITH_MEGLIVE_BESTFILE = "megliveBestFilePath"//刷脸核身最佳照片路径
        const val NAVWITH_BANKACCOUNT_INFO = "bankAccount"//银行账户信息
        const val NAVWITH_ISMODIFY = "isModify"//是否修改
		/**
		 * Key texts have no slash and their case varies: "CorporationPhone" starts with a capital
		 * while most keys start lower case. Matching is case sensitive, so use the constant
		 * instead of retyping the literal.
		 */
		const val NAVWITH_CORPORATIONPHONE = "CorporationPhone"//法人手机号
        const val NAVWITH_AGENCYINFO_REFRESH = "agencyinfo_refresh"
        const val NAVWITH_IS_MODIFY_ORDERVOUCHERS = "ifModifyVouchers"
        const val NAVWITH_IMGIDS = "imgids"
        /**
         * The key text is "refId", so searching for the literal orderId will not find where it is
         * used.
         */
        const val NAVWITH_ORDERID = "refId"
        const val NAVWITH_ORDERDETAIL = "orderDetail"



        /**-------------------------------------跨module传递的参数名-------------------------------**/
        const val NAVWITH_PLANPRESELECTEDPACKAGECODEID = "planpreselectedpackagecodeid"
        const val NAVWITH_EXITAPP = "exitapp"//是否退出应用
        const val NAVWITH_AGENCYCODE = "agencyCode"//渠道号
        const val NAVWITH_AGENCYINFO_ADMINNAME = "agencyinfo_adminname"
        const val NAVWITH_AGENCYINFO_ADMINIDNO = "agencyinfo_adminidno"
        const val NAVWITH_AGENCYINFO = "agencyInfo"
        const val NAVWITH_CANPICK_GALLEY = "canPickGalley"
        const val NAVWITH_CLERKCODE = "clerkCode"//店员编号
        const val NAVWITH_STORECODE = "storeCode"//店铺编号
        const val NAVWITH_SALESMAN_DETAIL = "salesInfo"//业务员详细内容
        const val NAVWITH_STOREINFO = "storeInfo"//店铺信息
        /**渠道照资料*/
        const val NAVWITH_AGENCY_LEASECERTIFICATIONS="leaseCertificatePhotos"
        /**渠道资料 中的 合作协议*/
        const val NAVWITH_AGENCY_CMCCPHOTOCOLS="cmccProtocolPhotos"
    }
}
