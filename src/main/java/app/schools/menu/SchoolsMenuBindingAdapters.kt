package app.schools.menu

import android.widget.TextView

object SchoolsMenuBindingAdapters {
    /** Sets the text only when it changes, so a rebind does not reset the view's text state. */
    @JvmStatic
    fun bindText(view: TextView, text: String?) {
        if (view.text?.toString() != text) view.text = text
    }
}
