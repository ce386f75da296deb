/*
 * Wraps a TextInputLayout so that its end icon acts as a send-and-clear button. The constructor
 * registers a shared attach listener. Once an EditText is attached, that listener installs a
 * watcher and sets the icon's first visibility from focus and text. After that, the watcher keeps
 * the icon shown only while there is text and no suffix is set. Tapping the icon hands the current
 * text to the listener, clears the field and refreshes the icon drawable state.
 */
package app.rooms.messagethread

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

internal class ClearableTextInput(
    val textInputLayout: TextInputLayout,
    val listener: (String) -> Unit
) {
    /**
     * One object serves every instance because it keeps no per-instance state: each call receives
     * its layout as a parameter and builds its own watcher.
     */
    private object EditTextAttachListener : TextInputLayout.OnEditTextAttachedListener {
        override fun onEditTextAttached(textInputLayout: TextInputLayout) {
            val editText = textInputLayout.editText
            if (editText != null) {
                val watcher = ClearIconVisibilityWatcher(textInputLayout)
                editText.addTextChangedListener(watcher)
                val isVisible =
                    editText.hasFocus() && editText.text.isNotEmpty()
                textInputLayout.isEndIconVisible = isVisible
            }
        }

        // Shows the end icon only while there is text and no suffix
        class ClearIconVisibilityWatcher(
            private val textInputLayout: TextInputLayout
        ) : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                val textInput = s ?: return
                if (textInputLayout.suffixText == null) {
                    val isVisible = textInput.isNotEmpty()
                    textInputLayout.isEndIconVisible = isVisible
                }
            }
        }
    }

    init {
        textInputLayout.addOnEditTextAttachedListener(
            EditTextAttachListener
        )
        // The end icon hands the current text to the listener and clears the field
        textInputLayout.setEndIconOnClickListener {
            val textInput = textInputLayout.editText?.text
            listener(textInput.toString())
            // Clearing triggers the watcher, which hides the icon again when no suffix is set.
            textInput?.clear()
            textInputLayout.refreshEndIconDrawableState()
        }
    }
}
