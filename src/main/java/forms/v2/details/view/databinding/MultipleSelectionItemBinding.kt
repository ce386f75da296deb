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

/** Binding of layout/multiple_selection_item (normally generated): one check box, the selection row of a question. */
class MultipleSelectionItemBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ViewDataBinding(bindingComponent, root, 0) {

    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null))

    val singleElementBox: CheckBox = bindings[0] as CheckBox

    private var dirtyFlags = -1L

    var viewModel: FormV2DetailsViewModel? = null
        set(value) {
            field = value
            synchronized(this) { dirtyFlags = dirtyFlags or 1L }
            notifyPropertyChanged(BR.viewModel)
            requestRebind()
        }

    init {
        setRootTag(root)
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        viewModel = variable as FormV2DetailsViewModel?
        return true
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 2L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun onFieldChange(localFieldId: Int, value: Any?, fieldId: Int): Boolean = false

    // The layout binds no expression: the view model is only held for the row's listeners.
    override fun executeBindings() {
        synchronized(this) { dirtyFlags = 0L }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MultipleSelectionItemBinding =
            ViewDataBinding.inflateInternal(inflater, R.layout.multiple_selection_item, parent, attachToParent, null)
    }
}
