/*
 * Keeps the failed-message sheet's LinearLayout root with its resend and delete buttons, found by
 * id right after inflation; inflate attaches to the parent only when asked.
 */
package app.ui.message.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branelor.meridiantx.R;
import com.google.android.material.button.MaterialButton;

/** View binding of layout/message_failed (normally generated): the failed-message bottom sheet. */
public final class MessageFailedBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MaterialButton resendButton;
    public final MaterialButton deleteButton;

    private MessageFailedBinding(LinearLayout rootView, MaterialButton resendButton, MaterialButton deleteButton) {
        this.rootView = rootView;
        this.resendButton = resendButton;
        this.deleteButton = deleteButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MessageFailedBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the parent still supplies layout params; with attachToParent
        // true, parent must not be null.
        View root = inflater.inflate(R.layout.message_failed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A missing id gives a null button, and a root that is not a LinearLayout fails the cast.
        return new MessageFailedBinding((LinearLayout) root, root.findViewById(R.id.resend_button), root.findViewById(R.id.delete_button));
    }
}
