/*
 * Lets an implementer answer, through canGoBack, whether going back is allowed now.
 */
package app.core.base

interface BackPressInterceptor {
    fun canGoBack(): Boolean
}
