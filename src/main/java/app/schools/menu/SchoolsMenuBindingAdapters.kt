/*
 * Sets a TextView's text only when it differs, skipping redundant updates.
 */
package app.schools.menu

import android.widget.TextView

object SchoolsMenuBindingAdapters {
    @JvmStatic
    fun bindText(view: TextView, text: String?) {
        if (view.text?.toString() != text) view.text = text
    }
}
