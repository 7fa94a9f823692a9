/*
 * Describes the ID card OCR reply as read by Gson: a list of recognised cards, each with its text
 * fields and a legality score block. Getters on the nullable strings and on the card list
 * substitute empty values, so callers never get null from those properties after parsing.
 */
package com.megvii.livenesslib.network.response

import com.google.gson.annotations.SerializedName

class IDCardOcrResponse {
    val request_id: String? = null
        get() = field ?: ""

    /**
     * If parsing stores null in this field despite its non-null type, the getter returns an empty
     * list instead.
     */
    val cards: List<CardInfo> = ArrayList()
        get() = field ?: ArrayList()

    val error_message: String? = null
        get() = field ?: ""

    val time_used = 0

    class CardInfo {
        val type = 0

        val side: String? = null
            get() = field ?: ""

        val id_card_number: String? = null
            get() = field ?: ""

        val name: String? = null
            get() = field ?: ""

        val gender: String? = null
            get() = field ?: ""

        val race: String? = null
            get() = field ?: ""

        val birthday: String? = null
            get() = field ?: ""

        val address: String? = null
            get() = field ?: ""

        val issued_by: String? = null
            get() = field ?: ""

        val valid_date: String? = null
            get() = field ?: ""

        val legality: Legality? = null

        companion object {
            const val IDCARD_SIDE_FRONT = "front"
            const val IDCARD_SIDE_BACK = "back"
        }
    }

    class Legality {
        /**
         * The JSON keys contain spaces, so SerializedName binds each float to its key.
         */
        @SerializedName("ID Photo")
        val id_photo = 0f

        @SerializedName("Screen")
        val screen = 0f

        @SerializedName("Edited")
        val edited = 0f

        @SerializedName("Temporary ID Photo")
        val temporaryIDPhoto = 0f

        @SerializedName("Photocopy")
        val photocopy = 0f

    }
}
