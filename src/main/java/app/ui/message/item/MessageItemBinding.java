/*
 * Binds one chat message to its list item view: the content text, a timestamp and a status label.
 * Setters record which inputs changed as bits in dirtyFlags and request a rebind. executeBindings
 * later reads and clears those bits under a lock and only updates the views tied to the set bits.
 * A click on the status label reaches onAction through ClickListener, which asks the view model to
 * resend the bound message.
 */
package app.ui.message.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.branelor.core_ui.customviews.TimeAgo;
import com.branelor.meridiantx.BR;
import com.branelor.meridiantx.R;
import com.branelor.rooms.message_thread.ui.items.Message;

import app.common.util.CommonUtilsKt;
import app.rooms.messagethread.MessageThreadViewModel;
import app.ui.message.listener.ClickListener;

public class MessageItemBinding extends MessageItemBindingBase implements ClickListener.ActionCallback {
    /**
     * Maps the card's view id to slot 4 of the bindings array; the other four views are found by
     * their binding tags.
     */
    public static final SparseIntArray viewIdMap;
    // Dirty bits: 1 = item, 2 = listener, 4 = initial binding.
    public long dirtyFlags;
    public final View.OnClickListener clickListener;
    public final ConstraintLayout rootLayout;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.card, 4);
    }

    public MessageItemBinding(DataBindingComponent bindingComponent, View view) {
        // Collects five views from the layout into an array, with slots 0 to 4 being root, content
        // text, status text, timestamp and card.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, null, viewIdMap));
    }

    private MessageItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0,
                (AppCompatTextView) bindings[1],
                (CardView) bindings[4],
                (TimeAgo) bindings[3],
                (AppCompatTextView) bindings[2]);

        // Ends with only the initial-binding bit set, so the first executeBindings fills in the
        // texts and attaches the click listener.
        this.dirtyFlags = -1L;
        // Clears the binding tags the layout used to locate these views.
        this.contentText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.timestamp.setTag(null);
        this.statusText.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // Routes status-label clicks back to this binding's onAction.
        this.clickListener = new ClickListener(this, 1);
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public void setItem(Message message) {
        this.message = message;
        synchronized (this) {
            // Bit 1 marks the item as changed, so the next executeBindings rebinds the texts and
            // status.
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.item);
        requestRebind();
    }

    @Override
    public void setListener(MessageThreadViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 2 marks the listener as changed. No view reads it directly; onAction reads the
            // field at click time.
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    @Override
    public final void onAction(int actionId, View view) {
        Message message = this.message;
        MessageThreadViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.resendMessage(message);
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copies and clears the bits under the lock, so a setter that runs during binding sets
            // fresh bits and triggers another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        Message message = this.message;
        // The mask 5 keeps bits 1 and 4, so an item change or the initial binding rebinds the
        // texts. A listener-only change, flags 2, gives 2 & 5 = 0 and leaves the texts alone.
        long itemFlags = dirtyFlags & 5;
        String createdAt;
        String content;
        int status;
        if (itemFlags != 0 && message != null) {
            createdAt = message.createdAt;
            content = message.content;
            status = message.status;
        } else {
            // With no message, the texts are cleared and status 0 hides the status label.
            status = 0;
            createdAt = null;
            content = null;
        }
        if (itemFlags != 0) {
            TextViewBindingAdapter.setText(contentText, content);
            TextViewBindingAdapter.setText(timestamp, createdAt);
            AppCompatTextView statusView = this.statusText;
            // Status 1 shows "sending", status 2 shows "resend" with a warning icon; any other status hides the view.
            if (status != 1 && status != 2) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setVisibility(View.VISIBLE);
                int color;
                if (status == 2) {
                    Context context = statusView.getContext();
                    // The error color marks the resend state; the surface color is used for the
                    // sending state.
                    color = CommonUtilsKt.resolveColorAttr(context, R.attr.colorError);
                } else {
                    Context context = statusView.getContext();
                    color = CommonUtilsKt.resolveColorAttr(context, R.attr.colorOnSurface);
                }
                statusView.setTextColor(color);
                statusView.setText(statusView.getContext().getString(status == 2 ? R.string.resend : R.string.sending));
                Drawable drawable;
                if (status == 2) {
                    Context context = statusView.getContext();
                    drawable = AppCompatResources.getDrawable(context, R.drawable.ic_warning_16);
                } else {
                    // The icon is set to null for status 1 so a recycled view that last showed a
                    // resend warning loses it.
                    drawable = null;
                }
                statusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
        // The click listener is attached only on the initial binding or after invalidateAll, not
        // on every item change.
        if ((dirtyFlags & 4) != 0) {
            statusText.setOnClickListener(clickListener);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the initial-binding bit, which also implies rebinding the item fields,
            // because the mask in executeBindings includes bit 4.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.item == variableId) {
            setItem((Message) variable);
        } else if (BR.viewModel == variableId) {
            setListener((MessageThreadViewModel) variable);
        } else {
            // Returning false tells the caller this binding has no variable with that id.
            return false;
        }
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind here.
        return false;
    }
}
