package app.core.base

import androidx.lifecycle.Observer
import app.common.event.Event

/**
 * Observes a LiveData of [Event]s and passes each content to [onEventUnhandledContent] once; an
 * event already handled, or one without content, is passed over.
 */
class EventObserver<T : Any>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T?>> {
    override fun onChanged(value: Event<T?>) {
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
