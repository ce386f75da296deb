/*
 * Holds the message thread screen's views, each found once by id under a LinearLayout root when
 * the binding is built, so callers use fields instead of repeated lookups. inflate creates the
 * layout, adds it to the parent only when asked, and wraps the root.
 */
package app.rooms.messagethread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.branelor.meridiantx.R;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/** View binding of layout/fragment_message_thread (normally generated): the message thread screen. */
public final class FragmentMessageThreadBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ChipGroup chipGroup;
    public final TextInputLayout searchLayout;
    public final TextInputEditText searchInput;
    public final ListView participantsList;
    public final RecyclerView messagesList;
    public final TextInputLayout messageInputLayout;
    public final TextInputEditText messageInput;

    /**
     * An id the layout lacks leaves its field null rather than throwing.
     */
    private FragmentMessageThreadBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.chipGroup = rootView.findViewById(R.id.chip_group);
        this.searchLayout = rootView.findViewById(R.id.search_layout);
        this.searchInput = rootView.findViewById(R.id.search_input);
        this.participantsList = rootView.findViewById(R.id.participants_list);
        this.messagesList = rootView.findViewById(R.id.messages_list);
        this.messageInputLayout = rootView.findViewById(R.id.message_input_layout);
        this.messageInput = rootView.findViewById(R.id.message_input);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentMessageThreadBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the parent still supplies layout params; attaching happens by
        // hand below.
        View root = inflater.inflate(R.layout.fragment_message_thread, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true.
            parent.addView(root);
        }
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        return new FragmentMessageThreadBinding((LinearLayout) root);
    }
}
