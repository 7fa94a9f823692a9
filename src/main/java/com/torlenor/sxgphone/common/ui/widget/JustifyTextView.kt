/*
 * Draws the TextView's text itself so that every wrapped line except the last is stretched to the
 * view width by adding equal gaps between characters. onDraw walks the lines of the TextView's own
 * layout and advances lineY by a line height built from font metrics and the layout's spacing.
 * drawJustifiedLine reads lineY and viewWidth from fields, so onDraw must set them before calling
 * it. Lines that end in a newline, and the last line, are drawn left-aligned from x 0.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.text.StaticLayout
import android.util.AttributeSet
import android.widget.TextView

class JustifyTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {
    private var viewWidth = 0
    private var lineY = 0

    override fun onDraw(canvas: Canvas) {
        val paint = paint
        paint.color = currentTextColor //设置默认的画笔颜色
        paint.drawableState = drawableState
        viewWidth = measuredWidth
        val text = text.toString()
        lineY = 0
        // The first baseline sits one text size below the top; padding is not added to any
        // coordinate.
        lineY += textSize.toInt()
        val layout = layout
        if (layout != null) {
            val fm = paint.fontMetrics
            val textHeight = Math.ceil((fm.descent - fm.ascent).toDouble()).toInt()
            // For example, a descent minus ascent of 25.3 rounds up to 26, and with a multiplier
            // of 1.2 and an add of 0 this gives 31 px per line.
            val textLineHeight = (textHeight * layout.spacingMultiplier + layout.spacingAdd).toInt()
            val lineCount = layout.lineCount

            var i = 0
            while (i < lineCount) {
                // split one line text
                val lineStart = layout.getLineStart(i)
                val lineEnd = layout.getLineEnd(i)
                val width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint())
                var line = text.substring(lineStart, lineEnd)

                // The last line is never stretched, so a paragraph's final line keeps its natural
                // spacing.
                if (i < layout.lineCount - 1) {
                    if (shouldJustify(line)) {
                        drawJustifiedLine(canvas, line, width)
                    } else {
                        canvas.drawText(line, 0f, lineY.toFloat(), paint)
                    }
                } else {
                    canvas.drawText(line, 0f, lineY.toFloat(), paint)
                }
                lineY += textLineHeight
                i++
            }
        }
    }

    private fun drawJustifiedLine(canvas: Canvas, line: String, width: Float) {
        var line = line
        var x = 0f

        // draw leading spaces
        if (hasLeadingSpaces(line)) {
            // Two leading ASCII spaces are drawn at their natural width and removed from the line,
            // so the indent is not stretched.
            canvas.drawText("  ", 0.toFloat(), lineY.toFloat(), getPaint())
            val w = StaticLayout.getDesiredWidth("  ", getPaint())
            x += w

            line = line.substring(2)
        }

        val words = line.length - 1
        var begin = 0
        if (line.length > 2) {
            // Two leading ideographic spaces (U+3000) are likewise drawn at natural width and
            // skipped by the gap loop through begin.
            if (line[0] == '\u3000' && line[1] == '\u3000') {
                val sub = line.substring(0, 2)
                val w = StaticLayout.getDesiredWidth(sub, getPaint())
                canvas.drawText(sub, x, lineY.toFloat(), getPaint())
                x += w

                begin = 2
            }
        }

        // line width < view width, whitespace / words
        val gap = (viewWidth - width) / words

        for (i in begin..line.length - 1) {
            val c = line[i].toString()
            val cw = StaticLayout.getDesiredWidth(c, getPaint())
            // draw character
            canvas.drawText(c, x, lineY.toFloat(), getPaint())
            x += cw + gap
        }
    }

    private fun hasLeadingSpaces(line: String): Boolean {
        // Requiring more than three characters leaves at least two characters after the two spaces
        // are stripped, so words stays at least 1.
        return line.length > 3 && line[0] == ' ' && line[1] == ' '
    }

    private fun shouldJustify(line: String): Boolean {
        if (line.length == 0) return false
        // A line that ends in a newline closes a paragraph, so it is drawn unjustified.
        return if (line[line.length - 1] == '\n') false else true
    }
}
