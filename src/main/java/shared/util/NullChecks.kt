package shared.util

object NullChecks {
    /** Returns [reference], or throws a NullPointerException with [template] formatted with [arg]. */
    @JvmStatic
    fun <T : Any> checkNotNull(reference: T?, template: String, arg: Any): T =
        reference ?: throw NullPointerException(String.format(template, arg))
}
