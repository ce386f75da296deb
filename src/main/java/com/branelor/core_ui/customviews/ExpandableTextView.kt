package com.branelor.core_ui.customviews

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView

/** Long text shown collapsed to a few lines; a tap expands or collapses it. */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MaterialTextView(context, attrs) {

    init {
        maxLines = COLLAPSED_LINES
        setOnClickListener {
            maxLines = if (maxLines == COLLAPSED_LINES) Int.MAX_VALUE else COLLAPSED_LINES
        }
    }

    fun setExpandableText(text: String?) {
        maxLines = COLLAPSED_LINES
        setText(text)
    }

    private companion object {
        const val COLLAPSED_LINES = 3
    }
}
