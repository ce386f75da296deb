package shared.util

object NullChecks {
    @JvmStatic
    fun <T : Any> checkNotNull(reference: T?, template: String, arg: Any): T =
        reference ?: throw NullPointerException(String.format(template, arg))
}
