package app.common.util.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.ui.classes.menu.ClassMenuItem
import com.branelor.meridiantx.BR
import com.branelor.meridiantx.R

/** Binding of class_item: one row of the class section menu showing the item's label. */
class ClassItemBinding private constructor(component: DataBindingComponent?, root: View, os: Array<Any?>) :
    ViewDataBinding(component, root, 0) {

    val labelText: TextView = os[0] as TextView

    /** Dirty bits: 0x1 item. */
    private var dirtyFlags: Long = -1L

    var item: ClassMenuItem? = null
        set(value) {
            field = value
            synchronized(this) {
                dirtyFlags = dirtyFlags or 1L
            }
            notifyPropertyChanged(BR.item)
            requestRebind()
        }

    constructor(component: DataBindingComponent?, root: View)
        : this(component, root, ViewDataBinding.mapBindings(component, root, 1, null, null))

    init {
        labelText.setTag(null)
        root.setTag(R.id.dataBinding, this)
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId != BR.item) return false
        item = variable as ClassMenuItem?
        return true
    }

    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1L
        }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    override fun onFieldChange(localFieldId: Int, observable: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() {
        val dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }
        if ((dirtyFlags and 1L) != 0L) {
            TextViewBindingAdapter.setText(labelText, item?.label)
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ClassItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.class_item, parent, attachToParent)
    }
}
