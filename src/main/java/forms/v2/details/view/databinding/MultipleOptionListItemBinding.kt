/*
 * Defines a base binding for rows whose root view is a single check box, and a concrete binding
 * inflated from multiple_option_list_item. The base only stores a view model given through
 * setVariable with BR.viewModel. It binds no expression, so invalidation and executeBindings do
 * nothing.
 */
package forms.v2.details.view.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.branelor.meridiantx.BR
import com.branelor.meridiantx.R
import forms.v2.details.view.FormV2DetailsViewModel

/** Binding of layout/multiple_option_list_item (normally generated). */
class MultipleOptionListItemBinding(bindingComponent: DataBindingComponent?, root: View) :
    CheckBoxRowBinding(bindingComponent, root) {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MultipleOptionListItemBinding =
            ViewDataBinding.inflateInternal(inflater, R.layout.multiple_option_list_item, parent, attachToParent, null)
    }
}

/** A row of one check box; it binds no expression. */
abstract class CheckBoxRowBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    /**
     * The cast throws at construction if the layout's root is not a CheckBox.
     */
    val singleElementBox = root as CheckBox

    /**
     * Plain storage: setting it schedules no rebind, since invalidateAll is empty.
     */
    var viewModel: FormV2DetailsViewModel? = null

    init {
        setRootTag(root)
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        viewModel = variable as FormV2DetailsViewModel?
        return true
    }

    override fun invalidateAll() = Unit

    override fun hasPendingBindings(): Boolean = false

    override fun onFieldChange(localFieldId: Int, value: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() = Unit
}
