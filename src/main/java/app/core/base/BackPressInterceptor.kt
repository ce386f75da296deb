package app.core.base

/** A screen that may keep the back press for itself: false from canGoBack() stops the activity's back handling. */
interface BackPressInterceptor {
    fun canGoBack(): Boolean
}
