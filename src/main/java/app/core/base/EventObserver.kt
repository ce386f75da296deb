/*
 * Forwards an event's content to the callback only when getContentIfNotHandled returns something
 * non-null.
 */
package app.core.base

import androidx.lifecycle.Observer
import app.common.event.Event

class EventObserver<T : Any>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T?>> {
    override fun onChanged(value: Event<T?>) {
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
