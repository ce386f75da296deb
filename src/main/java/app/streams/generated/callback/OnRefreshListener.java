/*
 * Turns each pull into a call on the listener with the source id fixed at construction, so one
 * listener can tell several sources apart.
 */
package app.streams.generated.callback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Forwards a pull to refresh to its binding. */
public final class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Listener listener;
    public final int sourceId;

    public OnRefreshListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onRefresh() {
        listener._internalCallbackOnRefresh(sourceId);
    }

    public interface Listener {
        void _internalCallbackOnRefresh(int sourceId);
    }
}
