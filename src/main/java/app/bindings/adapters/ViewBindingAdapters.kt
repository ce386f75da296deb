/*
 * Visibility helpers in which a true flag hides the view and a false or null flag shows it.
 */
package app.bindings.adapters

import android.view.View

object ViewBindingAdapters {

    @JvmStatic
    fun bindFlag(view: View, flag: Boolean) {
        view.visibility = if (flag) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun bindNullableFlag(view: View, flag: Boolean?) {
        bindFlag(view, flag == true)
    }
}
