package com.torlenor.sxgphone.common.util.codec

/**
 *
 * This class Base64Coder provides utility methods to perform Base64 encoding of byte arrays
 * and decoding of strings.
 *
 *
 * Note that the implementations of methods in this class are not synchronized.
 *
 */
object Base64Coder {

    /** Debug flag  */
    private val debugEnabled = false

    /** Size of decoding table */
    private var decodeTableSize = 128

    /** Size of encoding table  */
    private var encodeTableSize = 64

    /** Bits processed when encoding */
    private var bitsPerTriplet = 24

    /** Bits in a byte  */
    private var bitsPerByte = 8

    /** Bits in a pair of bytes  */
    private var bitsPerPair = 16

    /** Characters encoded for every quantum processed  */
    private var charsPerQuantum = 4

    /** Mask for the sign bit of a byte  */
    private var padBitMask = -128

    /** Character used for padding  */
    private var padChar = '='

    /**
     * Decode table based on Base64 standard. Non Base 64 characters indicated by -1
     */
    private val decodeTable = ByteArray(decodeTableSize)

    /**
     * Encode table based on Base64 standard
     */
    private val encodeTable = CharArray(encodeTableSize)

    private val emptyBytes = ByteArray(0)

    /**
     * Initializes a single instance of this utility class.
     * As it is called inside the static block, it will only be called once during
     * class loading.
     */
    init {
        // Populate the decode table
        for (i in 0 until decodeTableSize) {
            // 0xFF (-1 as a byte) marks characters outside the Base64 alphabet; isDecodable tests
            // for this value.
            decodeTable[i] = 0xFF.toByte()
        }
        // k ends at 26, the size of one letter case, so lowercase starts at 26 and digits at 52.
        var k = 0
        // 'A'..'Z' map to 0..25; the loop direction does not matter because each entry depends
        // only on its own character.
        for (j in 'Z' downTo 'A') {
            decodeTable[j.code] = (j - 'A').toByte()
            k++
        }
        // 'a'..'z' map to 26..51.
        for (j in 'z' downTo 'a') {
            decodeTable[j.code] = (j - 'a' + k).toByte()
        }
        // '0'..'9' map to 52..61.
        for (j in '9' downTo '0') {
            decodeTable[j.code] = (j - '0' + k * 2).toByte()
        }

        // '+' is 62 and '/' is 63. '=' stays -1 and is recognised only through isPadChar.
        decodeTable['+'.code] = (k * 2 + 10).toByte()
        decodeTable['/'.code] = (k * 2 + 11).toByte()

        // Populate the encode table
        k = 0
        // The encode table is the inverse: indexes 0..63 give 'A'..'Z', 'a'..'z', '0'..'9', '+'
        // and '/'.
        for (j in 'A'..'Z') {
            encodeTable[k++] = j
        }
        val lowerStart = k
        k = 0
        for (j in 'a'..'z') {
            encodeTable[lowerStart + k++] = j
        }
        val digitStart = k + lowerStart
        k = 0
        for (i in '0'..'9') {
            encodeTable[digitStart + k++] = i
        }

        encodeTable[digitStart + k++] = '+'
        encodeTable[digitStart + k] = '/'
    }

    /**
     * Encodes a byte array into Base64 format.
     * No blanks or line breaks are inserted.
     *
     * @param totalBytes the bytes to be encoded.
     * @return A String with the Base64 encoded data, or null if totalBytes is null.
     *
     */
    fun encode(totalBytes: ByteArray?): String? {
        return if (totalBytes == null) {
            null
        } else {
            // Lengths are counted in bits, so remainder is 0, 8 or 16 (no, one or two leftover
            // bytes). Example: 4 bytes are 32 bits, which is one triplet with remainder 8, giving
            // two quantums and 8 chars.
            val dataLength = totalBytes.size * bitsPerByte

            // length of data to be encoded
            if (dataLength == 0) {
                ""
            } else {
                var remainder = dataLength % bitsPerTriplet // bits beyond complete sets of triplets
                val numTriplets = dataLength / bitsPerTriplet // number of complete triplets
                val numQuantums = if (remainder == 0)
                    numTriplets
                else
                    numTriplets + 1 // number of quantums incl. the possible semi-quantum
                // The output length is always a multiple of 4; a partial last quantum is filled
                // with '='.
                val encodedData = CharArray(numQuantums * charsPerQuantum)

                if (debugEnabled) {
                    println("number of triplets = $numTriplets")
                }

                var byteIndex = 0
                var charIndex = 0
                for (i in 0 until numTriplets) {
                    // toInt sign-extends, so negative bytes need the masking below to keep every
                    // table index within 0..63.
                    val byte1 = totalBytes[byteIndex++].toInt()
                    val byte2 = totalBytes[byteIndex++].toInt()
                    val byte3 = totalBytes[byteIndex++].toInt()
                    if (debugEnabled) {
                        println("b1= $byte1, b2= $byte2, b3= $byte3")
                    }

                    // l keeps byte2's low 4 bits for the third char; k keeps byte1's low 2 bits
                    // for the second char.
                    val l = byte2 and 0x0f
                    val k = byte1 and 3

                    // padBitMask (-128) tests the sign bit. For a negative byte the arithmetic
                    // shift fills the top bits with ones, and xor 0xc0 clears bits 6-7 again.
                    // Example: 0x80 gives 0x20.
                    val byteVal1 = if (byte1 and padBitMask == 0)
                        byte1.shr(2).toByte() // most sign bit ==0?
                    else
                        (byte1.shr(2) xor 0xc0).toByte()

                    // This is byte2's upper 4 bits (0..15); ORed with k shl 4 they form the second
                    // 6-bit index.
                    val byteVal2 = if (byte2 and padBitMask == 0)
                        byte2.shr(4).toByte() // sign bit ==0?
                    else
                        (byte2.shr(4) xor 0xf0).toByte()

                    // This is byte3's upper 2 bits (0..3); ORed with l shl 2 they form the third
                    // index.
                    val byteVal3 = if (byte3 and padBitMask == 0)
                        byte3.shr(6).toByte() // sign bit ==0?
                    else
                        (byte3.shr(6) xor 0xfc).toByte()

                    if (debugEnabled) {
                        println("val2 = $byteVal2")
                        println("k4   = ${k.shl(4)}")
                        println("vak  = ${(byteVal2.toInt() or (k.shl(4))).toByte()}")
                    }

                    encodedData[charIndex++] = encodeTable[byteVal1.toInt()]
                    encodedData[charIndex++] =
                        encodeTable[byteVal2.toInt() or (k.shl(4))]
                    encodedData[charIndex++] =
                        encodeTable[byteVal3.toInt() or (l.shl(2))]

                    // The low 6 bits of byte3 need no sign handling.
                    encodedData[charIndex++] = encodeTable[byte3 and 0x3f]
                }

                // form integral number of 6-bit groups
                when (remainder) {
                    // A single leftover byte gives two chars, the second filled out with zero
                    // bits, then "==". Example: 0xFF encodes as "/w==".
                    bitsPerByte -> {
                        val byte1 = totalBytes[byteIndex].toInt()
                        val k = byte1 and 3
                        if (debugEnabled) {
                            println("b1=$byte1")
                            println("b1<<2 = ${byte1.shr(2)}")
                        }
                        val byteVal1 = if (byte1 and padBitMask == 0)
                            byte1.shr(2).toByte() // most sign bit ==0?
                        else
                            (byte1.shr(2) xor 0xc0).toByte()
                        encodedData[charIndex++] = encodeTable[byteVal1.toInt()]
                        encodedData[charIndex++] = encodeTable[k shl 4]
                        encodedData[charIndex++] = padChar
                        encodedData[charIndex++] = padChar
                    }
                    // Two leftover bytes give three chars and one '='.
                    bitsPerPair -> {
                        val byte1 = totalBytes[byteIndex++].toInt()
                        val byte2 = totalBytes[byteIndex].toInt()
                        val j1 = byte2 and 0x0f
                        val k = byte1 and 3
                        val byteVal1 = if (byte1 and padBitMask == 0)
                            byte1.shr(2).toByte() // most sign bit ==0?
                        else
                            (byte1.shr(2) xor 0xc0).toByte()
                        val byteVal2 = if (byte2 and padBitMask == 0)
                            byte2.shr(4).toByte() // sign bit is 0?
                        else
                            (byte2.shr(4) xor 0xf0).toByte()
                        encodedData[charIndex++] = encodeTable[byteVal1.toInt()]
                        encodedData[charIndex++] = encodeTable[byteVal2.toInt() or (k shl 4)]
                        encodedData[charIndex++] = encodeTable[j1 shl 2]
                        encodedData[charIndex] = padChar
                    }
                }
                String(encodedData)
            }
        }
    }

    /**
     * Decodes a Base 64 encoded string.
     *
     * @param string A String containing
     * the Base64 data.
     * @return An array of bytes containing the decoded data bytes, or null if the data is invalid.
     */
    fun decode(string: String?): ByteArray? {
        return if (string == null) {
            null
        } else {
            val charData = string.toCharArray()
            // This works on the array from toCharArray, leaving the string itself untouched.
            // Non-whitespace characters are packed to the front.
            val strippedLength = stripWhitespace(charData)
            // Padding is required: a length without whitespace that is not a multiple of 4 returns
            // null.
            if (strippedLength % charsPerQuantum != 0) {
                return null
            }

            val numberQuantums = strippedLength / charsPerQuantum // number of quantums

            // Empty or whitespace-only input decodes to an empty array, not null.
            if (numberQuantums == 0) {
                return ByteArray(0)
            }

            // The array is sized for full quantums and is shortened by 1 or 2 bytes below when the
            // last quantum is padded.
            val decodedData = ByteArray(3 * numberQuantums)
            var encodedIndex = 0
            var decodedIndex = 0
            // quantums decoded before the last one
            val completeQuantums = numberQuantums - 1

            // Every quantum except the last must hold four alphabet characters; '=' here returns
            // null because isDecodable rejects it.
            for (i in 0 until completeQuantums) {
                var x: Char = charData[encodedIndex++]
                val decodedByte1: Int
                val decodedByte2: Int
                val decodedByte3: Int
                val decodedByte4: Int

                /* get MS 6 bits from 1st word for b1 */
                if (isDecodable(x))
                    decodedByte1 = decodeTable[x.code].toInt()
                else
                    return null

                x = charData[encodedIndex++]

                /* get two LS bits for b1 and four MS bits for b2 */
                if (isDecodable(x))
                    decodedByte2 = decodeTable[x.code].toInt()
                else
                    return null

                x = charData[encodedIndex++]

                /* get two LS bits for b2 and two MS bits for b3 */
                if (isDecodable(x))
                    decodedByte3 = decodeTable[x.code].toInt()
                else
                    return null

                x = charData[encodedIndex++]

                /* get LS 6 bits of last word  for b3 */
                if (isDecodable(x))
                    decodedByte4 = decodeTable[x.code].toInt()
                else
                    return null

                // Values are 0..63, so no masking is needed before shifting; toByte drops bits
                // above the low 8, as with decodedByte3 shl 6.
                decodedData[decodedIndex++] =
                    (decodedByte1.shl(2) or decodedByte2.shr(4)).toByte()
                decodedData[decodedIndex++] =
                    (decodedByte2.and(0x0F).shl(4) or decodedByte3.shr(2).and(0x0F)).toByte()
                decodedData[decodedIndex++] =
                    (decodedByte3.shl(6) or decodedByte4).toByte()
            }

            /* Handle the 4 remaining encoded characters */

            var x: Char = charData[encodedIndex++]
            val decodedByte1: Int
            val decodedByte2: Int

            /* get MS 6 bits from 1st word for b1 */
            if (isDecodable(x))
                decodedByte1 = decodeTable[x.code].toInt()
            else
                return null

            x = charData[encodedIndex++]

            /* get last 2 MS bits for b1 and four LS bits for b2 */
            if (isDecodable(x))
                decodedByte2 = decodeTable[x.code].toInt()
            else
                return null

            val x3 = charData[encodedIndex++]
            val x4 = charData[encodedIndex]

            // A last quantum without padding yields three bytes, and the full array is returned.
            if (isDecodable(x3) && isDecodable(x4)) {
                val decodedByte3 = decodeTable[x3.code].toInt()
                val decodedByte4 = decodeTable[x4.code].toInt()

                decodedData[decodedIndex++] =
                    (decodedByte1.shl(2) or decodedByte2.shr(4)).toByte()
                decodedData[decodedIndex++] =
                    (decodedByte2.and(0x0F).shl(4) or decodedByte3.shr(2).and(0x0F)).toByte()
                decodedData[decodedIndex] =
                    (decodedByte3.shl(6) or decodedByte4).toByte()
                return decodedData
            }

            /*
             *  Check to see if x3 & x4 are padded characters, indicating
             *  that x2 contains last 4 bits of b1 and  the 4 MSB of a byte
             */
            if (isPadChar(x3) && isPadChar(x4)) {
                // With "==" only 8 bits carry data. The low 4 bits of the second char must be
                // zero, otherwise null is returned.
                if (decodedByte2.and(0x0F) == 0) {
                    val finalDecodedData = ByteArray(completeQuantums * 3 + 1)
                    System.arraycopy(decodedData, 0, finalDecodedData, 0, completeQuantums * 3)
                    finalDecodedData[decodedIndex] =
                        (decodedByte1.shl(2) or decodedByte2.shr(4)).toByte()
                    return finalDecodedData
                }
                return null
            }

            // With a single '=', 16 bits carry data. The low 2 bits of the third char must be
            // zero.
            if (isDecodable(x3) && isPadChar(x4)) {
                val decodedByte3 = decodeTable[x3.code].toInt()
                if (decodedByte3 and 3 == 0) {
                    val finalDecodedData = ByteArray(completeQuantums * 3 + 2)
                    System.arraycopy(decodedData, 0, finalDecodedData, 0, completeQuantums * 3)
                    finalDecodedData[decodedIndex] =
                        (decodedByte1.shl(2) or decodedByte2.shr(4)).toByte()
                    finalDecodedData[decodedIndex + 1] =
                        (decodedByte2.and(0x0F).shl(4) or decodedByte3.shr(2).and(0x0F)).toByte()
                    return finalDecodedData
                }
                return null
            }

            // Any other pattern, such as '=' followed by a non-pad char, returns null.
            null
        }
    }

    /**
     * Removes whitespace from the characters, moving the remaining ones to the front
     *
     * @param characters
     * @return the number of characters left after removing whitespace
     */
    private fun stripWhitespace(characters: CharArray?): Int {

        var length = 0
        characters?.let {
            for (c in it) {
                if (!isWhitespace(c)) {
                    it[length++] = c
                }
            }
        }
        return length
    }

    /**
     * Tests if a character represents whitespace
     *
     * @return true if the character is in set {(space), carriage return, newline, tab}
     */
    private fun isWhitespace(c: Char): Boolean {
        // Only these four characters are skipped; all others are kept and checked while decoding.
        return c == ' ' || c == '\r' || c == '\n' || c == '\t'
    }

    /**
     * Tests if a character is "padchar"
     *
     * @return true if the character matches padchar
     */
    private fun isPadChar(c: Char): Boolean {
        return c == padChar
    }

    /**
     * Tests if a character is decodable
     *
     * @return true if the character is in Base 64 decodeTable set
     */
    private fun isDecodable(c: Char): Boolean {
        // The range check keeps non-ASCII chars from indexing past the 128-entry table.
        return c.code < decodeTableSize && decodeTable[c.code] != 0xff.toByte()
    }
}
