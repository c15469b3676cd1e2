/*
 * Wraps a SpanUtils bound to one TextView. Every step returns this builder so calls chain, and
 * nothing reaches the view until build runs.
 */
package com.textkit.span

import android.text.style.ClickableSpan
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils

/**
 * Builds a styled text into a TextView, piece by piece: each color/span applies to the last
 * appended piece; build() sets the text.
 */
class SpanBuilder private constructor(private val spans: SpanUtils) {

    companion object {
        /**
         * The only way to get a builder, since the constructor is private.
         */
        fun create(view: TextView) = SpanBuilder(SpanUtils.with(view))
    }

    fun append(text: CharSequence) = apply { spans.append(text) }

    fun color(color: Int) = apply { spans.setForegroundColor(color) }

    fun span(span: ClickableSpan) = apply { spans.setClickSpan(span) }

    fun build() {
        spans.create()
    }
}
