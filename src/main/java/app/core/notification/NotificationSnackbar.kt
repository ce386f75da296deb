/*
 * Builds, without showing, a long snackbar with colored text, an optional OK action and a tinted
 * leading icon.
 */
package app.core.notification

import android.view.View
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

object NotificationSnackbar {
    fun make(
        view: View,
        text: String,
        actionText: (() -> Unit)?,
        actionTextColor: Int,
        iconResource: Int,
        textColor: Int
    ): Snackbar? {
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG).setTextColor(textColor)
        // Only a non-null action adds the OK button; actionTextColor colors it and also tints the
        // icon.
        actionText?.let { action ->
            snackbar.setAction(android.R.string.ok) { action() }.setActionTextColor(actionTextColor)
        }
        // mutate keeps the tint from reaching other users of this drawable; no message view means
        // no icon.
        val icon = ContextCompat.getDrawable(view.context, iconResource)?.mutate()
            ?.also { DrawableCompat.setTint(it, actionTextColor) }
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        return snackbar
    }
}
