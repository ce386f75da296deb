/*
 * Turns a click into a call on the handler with the clicked view and the source id fixed at
 * construction; the id is not read from the view.
 */
package app.submitassignment.generated.callback;

import android.view.View;

/** Forwards a click to the binding, with the id of its view. */
public final class AssignmentClickListener implements View.OnClickListener {
    public final AssignmentActionHandler handler;
    public final int sourceId;

    public AssignmentClickListener(AssignmentActionHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        this.handler._internalCallbackOnClick(sourceId, view);
    }

    public interface AssignmentActionHandler {
        void _internalCallbackOnClick(int sourceId, View view);
    }
}
