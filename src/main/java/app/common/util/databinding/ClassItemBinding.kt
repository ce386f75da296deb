/*
 * Binds a class menu item's label to a TextView root. Setting item marks the binding pending and
 * requests a rebind, and executeBindings then writes the label.
 */
package app.common.util.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.ui.classes.menu.ClassMenuItem
import com.branelor.meridiantx.BR
import com.branelor.meridiantx.R

class ClassItemBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {

    private var pending = true

    var item: ClassMenuItem? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        // The dataBinding tag lets data binding find this object again from the root view.
        root.setTag(R.id.dataBinding, this)
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        // Only the item variable is handled; any other id returns false.
        if (variableId != BR.item) return false
        item = variable as ClassMenuItem?
        return true
    }

    override fun invalidateAll() {
        pending = true
        requestRebind()
    }

    override fun hasPendingBindings() = pending

    /**
     * item is a plain field, not an observable, so no field change ever triggers a rebind.
     */
    override fun onFieldChange(localFieldId: Int, observable: Any?, fieldId: Int) = false

    override fun executeBindings() {
        // A null item clears the text.
        pending = false
        (root as TextView).text = item?.label
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ClassItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.class_item, parent, attachToParent)
    }
}
