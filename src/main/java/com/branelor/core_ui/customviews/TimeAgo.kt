package com.branelor.core_ui.customviews

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Shows a UTC timestamp ("2024-05-01T10:00:00.4Z") relative to now ("5 minutes ago"); other text as it is. */
class TimeAgo @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        // The pattern reads the leading date and time; a fraction and the 'Z' after it are left unread.
        val time = text?.let {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                .parse(it.toString(), ParsePosition(0))
        }
        super.setText(
            if (time == null) text
            else DateUtils.getRelativeTimeSpanString(time.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS),
            type
        )
    }
}
