/*
 * Order status codes kept as strings, so they must be compared as strings: "30" and "030" would
 * not match. Codes beginning with ORDER_FAILED_PREFIX "4" include ORDER_TIMEOUT "499",
 * GRANT_CREDIT_FAILED_OLD "404" and CREDIT_VERIFY_FAILED "400". GRANT_CREDIT_FAILED "108" does not
 * begin with it.
 */
package com.torlenor.sxgphone.order.network

/**
 * The constants sit in the companion of an interface, so callers read OrderStatusCode.X without
 * implementing it.
 */
interface OrderStatusCode {
    companion object {
        /** 等待客户补充信息 */
        const val WAIT_CUSTOMER_SUPPLYINFO = "00"
        /** 等待客户确定套餐 */
        const val WAIT_CUSTOMER_CERTAIN_PLAN = "10"
        /** 待审核 */
        const val WAIT_VERIFY = "30"
        /** 等待客户确定签约 */
        const val WAIT_CUSTOMER_SIGN = "101"
        const val HAIER_VERIFYING = "105"
        /** 审核超时 */
        const val VERIFY_OUTTIME = "107"
        /** 授信失败 */
        const val GRANT_CREDIT_FAILED = "108"
        const val WAIT_CUSTOMER_CERTAIN_RETURN = "301"
        const val COMPLETE_REGISTER_RETURN = "302"
        /** 审核成功 */
        const val VERIFY_SUCCESS = "310"
        /** 审核失败 */
        const val VERIFY_FAILED = "311"
        /** 等待客户上传录音 */
        const val WAIT_CUSTOMER_AUDIORECORD = "200"
        /** 等待上传凭证 */
        const val WAIT_UPLOAD_CERTIFICATE = "202"
        /** 订单超时 */
        const val ORDER_TIMEOUT = "499"

        /** 授信失败(旧状态码) */
        const val GRANT_CREDIT_FAILED_OLD = "404"

        /** 订单失败状态码前缀 */
        const val ORDER_FAILED_PREFIX = "4"

        const val YUNREN_VERIFYING = "104"

        const val YUNREN_HAS_VERIFYED = "321"

        /** 授信校验失败 */
        const val CREDIT_VERIFY_FAILED = "400"

        const val WAIT_CERTAIN_TRANS = "201"

        const val HAS_LOAN_AMOUNT   = "320"

        /** 客户正在支付 */
        const val CUSTOMER_IS_PAYING ="222"

    }
}
