/*
 * Turns View clicks into Listener.handleClick calls tagged with a fixed sourceId, so one listener
 * can serve several views.
 */
package app.generated.callback

import android.view.View

class ClickCallback(private val listener: Listener, private val sourceId: Int) : View.OnClickListener {

    override fun onClick(callbackArg_0: View?) {
        listener.handleClick(sourceId, callbackArg_0)
    }

    interface Listener {
        fun handleClick(sourceId: Int, callbackArg_0: View?)
    }
}
