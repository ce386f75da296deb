/*
 * Declares a sent-message row binding: it keeps the timestamp and message card views as fields and
 * leaves storing and binding the message and view model variables to a subclass. inflate asks
 * DataBindingUtil for the binding class it maps to this layout.
 */
package app.rooms.messagethread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branelor.core_ui.customviews.TimeAgo;
import com.branelor.meridiantx.R;
import com.branelor.rooms.message_thread.ui.items.Message;

import app.rooms.messagethread.MessageThreadViewModel;

/** Binding of layout/sent_message_list_item (normally generated), implemented by MessageItemBinding. */
public abstract class SentMessageListItemBinding extends ViewDataBinding {
    public final TimeAgo timestamp;
    public final CardView messageContainer;

    /**
     * Both views arrive already found; the base ViewDataBinding gets the component, the root and
     * the count of observed fields.
     */
    protected SentMessageListItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                         TimeAgo timestamp, CardView messageContainer) {
        super(bindingComponent, root, localFieldCount);
        this.timestamp = timestamp;
        this.messageContainer = messageContainer;
    }

    @Nullable
    public abstract Message getMessage();

    public abstract void setMessage(@Nullable Message message);

    @Nullable
    public abstract MessageThreadViewModel getViewModel();

    public abstract void setViewModel(@Nullable MessageThreadViewModel viewModel);

    /**
     * The result is cast to this type, so the layout must map to a subclass of it.
     */
    public static SentMessageListItemBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.sent_message_list_item, root, attachToRoot);
    }
}
