package com.branelor.core_ui.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/** The media/rooms switch: each click flips it, and the listener gets the new state. */
class BranelorSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs) {

    private var switchChangedListener: (Boolean) -> Unit = {}

    init {
        setOnCheckedChangeListener { _, isChecked -> switchChangedListener(isChecked) }
    }

    fun setSwitchChangedListener(listener: (Boolean) -> Unit) {
        switchChangedListener = listener
    }

    /** A click made in code without performClick flips the switch as well. */
    override fun callOnClick(): Boolean {
        toggle()
        return super.callOnClick()
    }
}
