/*
 * Binds one question row, where only the title view is driven by an expression. Setting question,
 * directly or through setVariable with BR.question, marks the binding dirty and requests a rebind.
 * executeBindings clears the flag and hands the question's required flag and title to
 * applyOptionalLabel. The dirty flag is read and written under the binding's own lock.
 */
package forms.v2.details.view.databinding

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.branelor.meridiantx.BR
import com.branelor.meridiantx.R
import forms.v2.details.view.applyOptionalLabel
import forms.v2.details.view.model.Question

/** Binding of layout/form_v2_question_item (normally generated). */
class FormV2QuestionItemBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ViewDataBinding(bindingComponent, root, 0) {

    /**
     * mapBindings fills five slots, with viewsWithIds supplying slots 2 to 4; the properties below
     * cast slots 1 to 4 to their view types.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewsWithIds))

    val questionText: TextView = bindings[1] as TextView
    val answerInput: EditText = bindings[2] as EditText
    val dropdown: TextView = bindings[3] as TextView
    val rvOptions: RecyclerView = bindings[4] as RecyclerView

    private var dirty = true

    var question: Question? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        root.tag = null
        questionText.tag = null
        setRootTag(root)
        // dirty starts true, so this first rebind applies the title even if no question is ever
        // set, passing nulls for both values.
        requestRebind()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        // Any other id returns false, telling the caller that this binding does not hold that
        // variable.
        if (variableId != BR.question) return false
        question = variable as Question?
        return true
    }

    override fun invalidateAll() {
        synchronized(this) { dirty = true }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirty }

    override fun onFieldChange(localFieldId: Int, value: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() {
        synchronized(this) { dirty = false }
        applyOptionalLabel(questionText, question?.required, question?.title)
    }

    companion object {
        private val viewsWithIds = SparseIntArray().apply {
            put(R.id.answer_input, 2)
            put(R.id.dropdown, 3)
            put(R.id.rv_options, 4)
        }

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FormV2QuestionItemBinding =
            ViewDataBinding.inflateInternal(inflater, R.layout.form_v2_question_item, parent, attachToParent, null)
    }
}
