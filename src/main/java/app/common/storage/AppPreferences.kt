package app.common.storage

import android.content.Context
import android.content.SharedPreferences

/** The app's stored preferences (refresh token, remember-me flag and email). */
class AppPreferences(context: Context) {
    /**
     * Private mode: the file is readable only by this app.
     */
    val preferences: SharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
}
