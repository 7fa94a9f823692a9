/*
 * Pretty-prints a JSON string by scanning its characters. It adds newlines after brackets and
 * commas, and a tab for each nesting level.
 */
package com.torlenor.sxgphone.common.util

object JsonFormatter {
    /**
     * json格式化
     */
    fun format(json: String?): String {
        if (null == json || "" == json) {
            return ""
        }
        // Input not wrapped in matching {} or [] is returned unchanged.
        if (json.startsWith("{") && json.endsWith("}") || json.startsWith("[") && json.endsWith("]")) {
            val result = StringBuilder()
            var currentIndex = 0
            var prevChar = '\u0000'
            for (char in json) {
                when (char) {
                    '[', '{' -> {
                        result.append(char)
                        // The depth goes up after an opener, so its contents are indented one more
                        // tab; for example {"a":[1,2]} puts 1 at two tabs.
                        currentIndex++
                        result.append('\n')
                        appendIndent(result, currentIndex)
                    }
                    ']', '}' -> {
                        result.append('\n')
                        // The depth goes down before the closer's indent, so the closer lines up
                        // with its opener.
                        currentIndex--
                        appendIndent(result, currentIndex)
                        result.append(char)
                    }
                    ',' -> {
                        result.append(char)
                        // The escape check looks only at the single preceding character. Brackets
                        // and commas inside string values are still split.
                        if (prevChar != '\\') {
                            result.append('\n')
                            appendIndent(result, currentIndex)
                        }
                    }
                    else -> result.append(char)
                }
                prevChar = char
            }
            return result.toString()
        }
        return json
    }

    private fun appendIndent(result: StringBuilder, indent: Int) {
        for (i in 0 until indent) {
            result.append('\t')
        }
    }
}
