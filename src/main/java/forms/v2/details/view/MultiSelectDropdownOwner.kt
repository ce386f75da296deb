/*
 * Holds one question row's binding and its owning fragment, plus a mutable list of chosen options
 * that starts empty.
 */
package forms.v2.details.view

import forms.v2.details.view.databinding.FormV2QuestionItemBinding
import forms.v2.details.view.model.SelectableOption

class MultiSelectDropdownOwner(
    val parent: FormV2DetailsFragment,
    val binding: FormV2QuestionItemBinding
) {
    val selectedOptions: MutableCollection<SelectableOption> = mutableListOf()
}
