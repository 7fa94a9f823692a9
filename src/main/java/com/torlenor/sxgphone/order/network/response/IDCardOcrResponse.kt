/*
 * Models an ID-card OCR reply: a request id, the recognised card sides, the time used and an error
 * message. Getters turn a null field into an empty string or an empty list. Each CardInfo holds
 * the text fields of one side and an optional Legality block. Legality's scores are bound by
 * Gson's SerializedName to JSON keys that contain spaces or capitals.
 */
package com.torlenor.sxgphone.order.network.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class IDCardOcrResponse{
    private var request_id:String? = null
    private var cards:List<CardInfo>? = null
    val time_used: Int = 0
    private var error_message: String?  = null

    fun getRequest_id() = request_id ?: ""
    fun getCards(): List<CardInfo> = cards ?: ArrayList()
    fun getError_message() = error_message ?: ""

    class CardInfo{
        companion object {
            /**
             * The two side values defined here; getSide returns the raw field, or an empty string
             * when it is absent.
             */
            const val IDCARD_SIDE_BACK = "back"
            const val IDCARD_SIDE_FRONT = "front"
        }

        private var address: String? = null
        private var birthday: String? = null
        private var gender: String? = null
        private var id_card_number: String? = null
        private var name: String? = null
        private var race: String? = null
        private var side: String? = null
        private var issued_by: String? = null
        private var valid_date: String? = null

        fun getAddress() = address ?: ""
        fun getBirthday() = birthday ?: ""
        fun getGender() = gender ?: ""
        fun getId_card_number() = id_card_number ?: ""
        fun getName() = name ?: ""

        fun getRace() = race ?: ""
        //正反面
        fun getSide() = side ?: ""
        fun getIssued_by() = issued_by ?: ""
        fun getValid_date() = valid_date ?: ""
        val legality: Legality? = null

        val type:Int = 0
    }

    class Legality {
        /**
         * SerializedName maps each Float to its JSON key, since names like this one cannot be
         * Kotlin identifiers.
         */
        @SerializedName("Edited")
        val edited: Float = 0F

        @SerializedName("ID Photo")
        val id_photo: Float = 0F

        @SerializedName("Photocopy")
        val photocopy: Float = 0F

        @SerializedName("Screen")
        val screen: Float = 0F

        @SerializedName("Temporary ID Photo")
        val temporaryIDPhoto: Float = 0F
    }
}
