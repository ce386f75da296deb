/*
 * Adapts a View click into one ActionCallback call. The sourceId argument is not kept, and every
 * click reports action id 1 together with the clicked view.
 */
package app.ui.message.listener;

import android.view.View;

public final class ClickListener implements View.OnClickListener {
    public final ActionCallback listener;

    public ClickListener(ActionCallback listener, int sourceId) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The callback always gets action id 1, whatever id was passed to the constructor.
        this.listener.onAction(1, view);
    }

    public interface ActionCallback {
        void onAction(int actionId, View view);
    }
}
