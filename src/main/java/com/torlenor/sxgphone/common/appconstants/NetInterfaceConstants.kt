package com.torlenor.sxgphone.common.appconstants

/**
 * @ClassName: NetInterfaceConstants
 * @Description: 网络请求相关常量
 */
interface NetInterfaceConstants {

    /**
     * All statuses are strings compared by text. "60" and "600" differ, so never test by prefix.
     */
    companion object{
        /**渠道状态 待审核*/
        const val AGENCY_STATUS_WAIT_VERIFY = "60"
        /**渠道状态 等待资料补录完毕*/
        const val AGENCY_STATUS_WAITING_COMPLETE = "600"
        /**渠道状态 入驻资料校验中*/
        const val AGENCY_STATUS_IS_VERIFYING = "601"
        /**渠道状态 入驻资料校验没有问题*/
        const val AGENCY_STATUS_NORMAL = "602"
        /**渠道状态 入驻资料校验失败*/
        const val AGENCY_STATUS_VERIFY_FAILURE = "603"
        /**渠道状态 封禁渠道*/
        const val AGENCY_STATUS_CLOSED = "604"

        /**门店状态 待审核*/
        const val STORE_STATUS_WAITING_AUDIT = "0"
        /**门店状态 人工审核中*/
        const val STORE_STATUS_IS_AUDITING = "1"
        /**门店状态 人工审核通过*/
        const val STORE_STATUS_AUDIT_SUCCESS = "2"
        /**门店状态 人工审核失败*/
        const val STORE_STATUS_AUDIT_FAIL = "3"
        /**门店状态 等待门店补齐资质*/
        const val STORE_STATUS_WAITING_COMPLETE = "50"

        /**店员签约状态：未签约*/
        const val CLERK_SIGN_STATUS_NOT_SIGN = "false"
        /**店员签约状态：已签约*/
        const val CLERK_SIGN_STATUS_HAS_SIGNED = "true"
        /**店员禁用状态：关闭*/
        const val CLERK_BAN_STATUS_OFF = "0"
        /**店员禁用状态：开启*/
        const val CLERK_BAN_STATUS_ON = "1"

        /**业务员启用状态*/
        const val SALESMAN_STATUS_ON = "1"

        /**业务员禁用状态*/
        const val SALESMAN_STATUS_OFF = "0"

         /**音频校验 允许失败次数*/
        const val AUDIO_CHECK_FAILED_MAX_NUM = 3
        /**音频校验 可以手动校验*/
        const val AUDIO_CAN_MANUAL_VERIFY = "1"
        /**音频校验 不可以手动校验*/
        const val AUDIO_CANNOT_MANUAL_VERIFY = "0"

        /**意愿校验 交易待手动校验*/
        const val CLERK_SYNC_STATUS_WAIT_AUDIT = "0"
        /**意愿校验 交易手动校验中*/
        const val CLERK_SYNC_STATUS_IS_AUDITING = "1"
        /**意愿校验 交易手动校验成功*/
        const val CLERK_SYNC_STATUS_AUDIT_SUCCESS = "2"
        /**意愿校验 交易手动校验失败*/
        const val CLERK_SYNC_STATUS_AUDIT_FAILURE = "3"

        /**
         * An Int counter limit, like AUDIO_CHECK_FAILED_MAX_NUM; both allow 3 failures.
         */
        const val MEGLIVE_MAX_FAILED_NUM = 3//刷脸允许最大失败次数

        /** 营业开始时间*/
        const val STORE_OPEN_TIME = 9.0
        /** 营业结束时间*/
        const val STORE_CLOSE_TIME = 22.0

        /**
         * Sent and compared as plain lowercase text.
         */
        const val SIGN_TYPE_ONLINE = "online"//线上签约
        const val SIGN_TYPE_OFFLINE = "offline"//线下签约


        /**
         * Lowercase text values; "Credit" would not match.
         */
        const val BANKCARD_TYPE_CREDIT = "credit"//信用卡
        const val BANKCARD_TYPE_DEBIT = "debit"//借记卡

        /**
         * Matched against Chinese text, not a code, so the string must match exactly.
         */
        const val DEVICE_TYPE_PHONE = "手机"//设备类型-手机

        /**
         * Package types are the strings "0" and "1", not Ints.
         */
        const val PACKAGE_TYPE_ZHIJIANG = "0"//套餐类型-直降
        const val PACKAGE_TYPE_TIEXI = "1"//套餐类型-贴息

        const val ORDER_CAN_COPY_TIME = 30 //距离订单创建时间大于30分钟时，详情页App中出现的二维码可执行复制操作
        /**
         * Same unit as ORDER_CAN_COPY_TIME. In minutes, 24 × 60 = 1440, one day.
         */
        const val ORDER_CAN_RETURN_TIME = 1440 //订单可退时间
        /**
         * 店铺查询筛选条件 相关
         */
        const val QUERY_PERIOD_DAY = "day"
        /**
         * Period filters are the lowercase words day, week and month.
         */
        const val QUERY_PERIOD_WEEK = "week"
        const val QUERY_PERIOD_MONTH = "month"
        const val QUERY_ORDER_STATE_FAILURE = "failed"// 店铺查询按订单状态值-失败
        const val QUERY_ORDER_STATE_HAS_FINISHED = "complete"// 店铺查询按订单状态值-完成
        const val QUERY_ORDER_STATE_NOT_FINISH  = "ongoing"// 店铺查询按订单状态值-未完成
        /**
         * "all" is sent in place of an empty filter, so the request never carries a blank value.
         */
        const val DEFAULT_NULL_PARAM_VALUE = "all"// 默认传入参数为空的默认值

        /**
         * 默认分页查询参数相关
         */
        /**默认请求第一页**/
        const val DEFAULT_QUERY_FIRST_PAGE_NUM = 1
        /**默认分页大小size: 10*/
        const val DEFAULT_QUERY_PAGE_SIZE = 10
        /**默认最后一条记录id*/
        const val DEFAULT_QUERY_LASTRECORDID = 0

        /**银行账户类型 对公/对私*/
        const val BANKACCOUNT_TYPE_PUBLIC = "1"
        /**
         * "0" is personal and "1" is public.
         */
        const val BANKACCOUNT_TYPE_PERSONAL = "0"
    }
}
