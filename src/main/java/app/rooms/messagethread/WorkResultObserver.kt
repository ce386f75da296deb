/*
 * Watches a work request's state; on FAILED it posts Event(true) to the loading event of the
 * parent fragment's view model.
 */
package app.rooms.messagethread

import android.util.Log
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import app.common.event.Event
import com.branelor.rooms.message_thread.ui.MessageThreadFragment

class WorkResultObserver(private val parent: MessageThreadFragment.MessageWorkListener) : Observer<WorkInfo> {
    override fun onChanged(workInfo: WorkInfo) {
        // Every state is logged at error level, not just failures.
        Log.e("Message result", workInfo.state.toString())
        if (workInfo.state == WorkInfo.State.FAILED) {
            val parentFrag = parent.fragment
            parentFrag.viewModel.mutableLoadingEvent.value = Event(true)
        }
    }
}
