package app.common.resource

/** Result of a load: the one wrapper used by repositories, view models and screens. */
sealed class Resource<out T>(
    open val data: T? = null,
    open val message: String? = null,
    open val code: Int? = null
) {
    /**
     * message and code stay null on success.
     */
    data class ResourceSuccess<out T>(override val data: T) : Resource<T>(data)

    data class ResourceError<out T>(
        override val data: T? = null,
        override val message: String? = null,
        override val code: Int? = null
    ) : Resource<T>(data, message, code)

    /**
     * May carry data to show while loading, or null.
     */
    data class Loading<out T>(override val data: T? = null) : Resource<T>(data)
}
