package app.core.notification

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/** A snackbar with an icon before its text and, when given an action, an OK button running it. */
class NotificationSnackbar private constructor(private val snackbar: Snackbar) {

    fun show() = snackbar.show()

    companion object {
        fun make(
            view: View,
            text: String,
            actionText: (() -> Unit)?,
            @ColorInt actionTextColor: Int,
            @DrawableRes iconResource: Int,
            @ColorInt textColor: Int
        ): NotificationSnackbar? {
            val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG).setTextColor(textColor)
            actionText?.let { action ->
                snackbar.setAction(android.R.string.ok) { action() }.setActionTextColor(actionTextColor)
            }
            val icon = ContextCompat.getDrawable(view.context, iconResource)?.mutate()
                ?.also { DrawableCompat.setTint(it, actionTextColor) }
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                ?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
            return NotificationSnackbar(snackbar)
        }
    }
}
