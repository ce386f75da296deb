/*
 * Reads the optional thread argument for the message thread screen out of a navigation Bundle.
 */
package app.rooms.messagethread

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import java.io.Serializable

data class MessageThreadFragmentArgs(
    val thread: ThreadUI? = null,
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MessageThreadFragmentArgs {
            // Lets the Bundle rebuild the stored ThreadUI object.
            bundle.classLoader = MessageThreadFragmentArgs::class.java.classLoader
            val __thread : ThreadUI?
            if (bundle.containsKey("thread")) {
                // The check is on the ThreadUI type itself, so its outcome is the same for every
                // bundle; a missing key skips it and gives null.
                if (Parcelable::class.java.isAssignableFrom(ThreadUI::class.java) || Serializable::class.java.isAssignableFrom(ThreadUI::class.java)) {
                    __thread = bundle.get("thread") as ThreadUI?
                } else {
                    throw UnsupportedOperationException(ThreadUI::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __thread = null
            }
            return MessageThreadFragmentArgs(__thread)
        }
    }
}
