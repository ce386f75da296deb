/*
 * Binds a received message row, writing the message's content and creation time into two text
 * views. setMessage stores the value, marks the binding dirty and requests a rebind;
 * executeBindings later clears the flag and writes both texts, and a null message clears them.
 * Views are found once by mapBindings, the root and both text views through their binding tags and
 * the avatar and card through the id table.
 */
package app.ui.message.item;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.branelor.core_ui.customviews.TimeAgo;
import com.branelor.meridiantx.BR;
import com.branelor.meridiantx.R;
import com.branelor.rooms.message_thread.ui.items.Message;

import app.rooms.messagethread.MessageThreadViewModel;

/** Binding of layout/received_message_list_item (normally generated): a message from another participant. */
public class ReceivedMessageListItemBinding extends ViewDataBinding {
    /**
     * The avatar and card have no binding tags, so their ids map them to slots 3 and 4.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_avatar, 3);
        sViewsWithIds.put(R.id.message_container, 4);
    }

    public final AppCompatTextView contentText;
    public final TimeAgo timestamp;
    public final ImageView ivAvatar;
    public final CardView messageContainer;

    @Nullable private Message mMessage;
    @Nullable private MessageThreadViewModel mViewModel;
    // Only the message is shown; the view model is kept for the adapter.
    private boolean mDirty = true;

    public ReceivedMessageListItemBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 5 slots: the root, the two text views, the avatar and the card.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ReceivedMessageListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        this.contentText = (AppCompatTextView) bindings[1];
        // Clears each binding tag once its view is captured.
        this.contentText.setTag(null);
        this.timestamp = (TimeAgo) bindings[2];
        this.timestamp.setTag(null);
        this.ivAvatar = (ImageView) bindings[3];
        this.messageContainer = (CardView) bindings[4];
        // Tags the root with this binding, so DataBindingUtil.getBinding can find it later.
        setRootTag(root);
        invalidateAll();
    }

    public static ReceivedMessageListItemBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.received_message_list_item, root, attachToRoot);
    }

    @Nullable
    public Message getMessage() {
        return mMessage;
    }

    public void setMessage(@Nullable Message message) {
        this.mMessage = message;
        // Every call rebinds, even with the same message object.
        invalidateAll();
    }

    @Nullable
    public MessageThreadViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable MessageThreadViewModel viewModel) {
        // No invalidation, so changing only the view model never rewrites the row.
        this.mViewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // True for the two known variables, false for any other, so callers can tell whether the
        // variable was used.
        if (BR.message == variableId) {
            setMessage((Message) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((MessageThreadViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Built with zero local fields, so there is never a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before reading mMessage, so a message set during binding marks it dirty
            // again.
            mDirty = false;
        }
        Message message = mMessage;
        TextViewBindingAdapter.setText(contentText, message != null ? message.content : null);
        TextViewBindingAdapter.setText(timestamp, message != null ? message.createdAt : null);
    }
}
