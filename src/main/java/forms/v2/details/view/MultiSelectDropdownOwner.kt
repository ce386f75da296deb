package forms.v2.details.view

import forms.v2.details.view.databinding.FormV2QuestionItemBinding
import forms.v2.details.view.model.SelectableOption

/** A multiple-choice question's dropdown on the form screen, with the options chosen in it. */
class MultiSelectDropdownOwner(
    val parent: FormV2DetailsFragment,
    val binding: FormV2QuestionItemBinding
) {
    val selectedOptions: MutableCollection<SelectableOption> = mutableListOf()
}
