/*
 * Item-click callback for a multi-choice dropdown. It asks the owner's view model to toggle the
 * question, then flips the option's selected flag and adds it to or removes it from the owner's
 * selectedOptions. Finally it shows a count string in the dropdown, or clears the dropdown when
 * nothing stays selected.
 */
package forms.v2.details.view

import com.branelor.meridiantx.R
import forms.v2.details.view.model.Question
import forms.v2.details.view.model.SelectableOption

class MultipleSelectionToggle(
    private val owner: MultiSelectDropdownOwner,
    private val question: Question.MultiChoiceQuestion
) : (SelectableOption) -> Unit {
    override fun invoke(option: SelectableOption) {
        owner.parent.viewModel.toggleQuestion(question)
        option.selected = !option.selected
        // Add or remove is decided by membership, not by the flag just flipped, so the flag and
        // the collection agree only if they agreed before.
        if (owner.selectedOptions.contains(option)) {
            owner.selectedOptions.remove(option)
        } else {
            owner.selectedOptions.add(option)
        }
        if (owner.selectedOptions.isNotEmpty()) {
            owner.binding.dropdown.setText(
                owner.binding.root.context.getString(
                    R.string.items_selected,
                    owner.selectedOptions.size
                )
            )
        } else {
            owner.binding.dropdown.setText("")
        }
    }
}
