/*
 * Click listener for option-list checkbox rows. It passes the option to the adapter's itemClick
 * only while the view model's current question equals the adapter's question, and otherwise it
 * reverts the checkbox.
 */
package forms.v2.details.view

import android.view.View
import forms.v2.details.view.model.SelectableOption

class OptionClickListener(
    private val holder: MultiSelectAdapter.OptionViewHolder,
    private val option: SelectableOption
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A null current value never equals the adapter's non-null question, so clicks are
        // reverted then.
        if (holder.adapter.viewModel.currentQuestion.value == holder.adapter.question) {
            holder.adapter.itemClick(option)
        } else {
            // Not the active question: undo the checkbox toggle
            holder.binding.singleElementBox.isChecked = !holder.binding.singleElementBox.isChecked
        }
    }
}
