/*
 * Inflates multiple_selection_item into a check-box row binding; all of its behaviour comes from
 * CheckBoxRowBinding.
 */
package forms.v2.details.view.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.branelor.meridiantx.R

/** Binding of layout/multiple_selection_item (normally generated). */
class MultipleSelectionItemBinding(bindingComponent: DataBindingComponent?, root: View) :
    CheckBoxRowBinding(bindingComponent, root) {

    companion object {
        /**
         * JvmStatic lets Java callers use inflate on the class itself, without going through the
         * Companion object.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MultipleSelectionItemBinding =
            ViewDataBinding.inflateInternal(inflater, R.layout.multiple_selection_item, parent, attachToParent, null)
    }
}
