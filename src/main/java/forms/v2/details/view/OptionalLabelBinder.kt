/*
 * Data binding adapter that sets a question label from questionText and questionRequired. Required
 * questions show the text unchanged. Any other question gets the optional-label string appended,
 * and that suffix is styled with the Body2 text appearance.
 */
package forms.v2.details.view

import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.widget.TextView
import androidx.databinding.BindingAdapter
import app.common.util.orFalse
import com.branelor.meridiantx.R

@BindingAdapter("questionRequired", "questionText", requireAll = false)
fun applyOptionalLabel(view: TextView, required: Boolean?, questionText: String?) {
    // With requireAll false, either attribute may be absent; a null text becomes an empty string,
    // and required goes through orFalse.
    val defaultString = questionText ?: ""
    val styledText = if (required.orFalse()) {
        SpannableString(defaultString)
    } else {
        val optionalLabel = view.context.getString(R.string.question_optional_label)
        val displayText = "$defaultString$optionalLabel"
        SpannableString(displayText).apply {
            setSpan(
                TextAppearanceSpan(view.context, R.style.TextAppearance_Branelor_Body2),
                displayText.indexOf(optionalLabel, startIndex = 0, ignoreCase = false),
                displayText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
    }
    // SPANNABLE buffer type keeps the span attached to the displayed text.
    view.setText(styledText, TextView.BufferType.SPANNABLE)
}
