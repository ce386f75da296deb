/*
 * Models form questions as a sealed hierarchy in which each kind decides through isAnswered
 * whether it holds an answer. Text must be non-blank, a number must parse as a decimal, choice
 * kinds need a selected option, and an unsupported kind always counts as answered. Choices are
 * kept in the mutable selected flag of each option, so answers are read from the options rather
 * than stored in the question.
 */
package forms.v2.details.view.model

/** A form question with the answer being given; equal only to itself. */
sealed class Question(val id: String, val title: String, val required: Boolean) {

    abstract fun isAnswered(): Boolean

    class Selection(val options: List<SelectableOption>)

    class TextQuestion(id: String, title: String, required: Boolean) : Question(id, title, required) {
        var text: String? = null
        override fun isAnswered() = !text.isNullOrBlank()
    }

    class NumericQuestion(id: String, title: String, required: Boolean) : Question(id, title, required) {
        var input: String? = null
        /**
         * For example, " 007.50 " trims and parses to 7.50, "1e3" becomes "1000", and "abc" gives
         * null.
         */
        fun value(): String? = input?.trim()?.toBigDecimalOrNull()?.toPlainString()
        override fun isAnswered() = value() != null
    }

    sealed class ManyChoices(id: String, title: String, required: Boolean, val options: List<SelectableOption>) :
        Question(id, title, required) {
        fun selection() = Selection(options.filter { it.selected })
        override fun isAnswered() = selection().options.isNotEmpty()
    }

    class MultiChoiceQuestion(id: String, title: String, required: Boolean, options: List<SelectableOption>) :
        ManyChoices(id, title, required, options)

    class SingleChoiceQuestion(id: String, title: String, required: Boolean, val options: List<SelectableOption>) :
        Question(id, title, required) {
        /**
         * With several options selected, only the first one's id is returned.
         */
        fun selectedValue(): String? = options.firstOrNull { it.selected }?.id
        override fun isAnswered() = selectedValue() != null
    }

    class MultiSelectQuestion(id: String, title: String, required: Boolean, options: List<SelectableOption>) :
        ManyChoices(id, title, required, options)

    /** A kind this app cannot show an input for: nothing to answer, and never submitted. */
    class UnsupportedQuestion(id: String, title: String, required: Boolean) : Question(id, title, required) {
        override fun isAnswered() = true
    }
}
