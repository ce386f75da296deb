package forms.v2.details.view.model

/** Equal by id and label, so toggling [selected] keeps it found in a list. */
data class SelectableOption(val id: String, val label: String) {
    /**
     * Declared in the body, so it takes no part in equals or hashCode.
     */
    var selected: Boolean = false
}
