/*
 * Binding for the month item layout, whose root is that month's RecyclerView. It binds no
 * variables, so every override reports nothing pending and nothing handled.
 */
package app.calendar.month.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.branelor.meridiantx.R

/** Binding of layout/calendar_month_item (normally generated); no variables. */
class CalendarMonthItemBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    /**
     * The cast requires the layout's root to be a RecyclerView.
     */
    val rvMonth = root as RecyclerView

    init {
        // Tagging the root lets data binding find this binding again from the view.
        setRootTag(root)
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean = false

    override fun invalidateAll() = Unit

    override fun hasPendingBindings(): Boolean = false

    override fun onFieldChange(localFieldId: Int, value: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() = Unit

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CalendarMonthItemBinding =
            ViewDataBinding.inflateInternal(inflater, R.layout.calendar_month_item, parent, attachToParent, null)
    }
}
