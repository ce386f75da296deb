/*
 * Routes the parent binding's message and view model variables to item and listener: setMessage
 * calls setItem and setViewModel calls setListener, both left abstract. The getters return the
 * protected message and viewModel fields, so a subclass must store the values there or they return
 * null.
 */
package app.ui.message.item;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import com.branelor.core_ui.customviews.TimeAgo;
import com.branelor.rooms.message_thread.ui.items.Message;

import app.rooms.messagethread.MessageThreadViewModel;
import app.rooms.messagethread.databinding.SentMessageListItemBinding;

/** Base of the sent-message row binding (normally generated); item/listener are the message/viewModel variables. */
public abstract class MessageItemBindingBase extends SentMessageListItemBinding {
    public final AppCompatTextView contentText;
    public final AppCompatTextView statusText;
    protected Message message;
    protected MessageThreadViewModel viewModel;

    protected MessageItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                     AppCompatTextView contentText, CardView card, TimeAgo timestamp,
                                     AppCompatTextView statusText) {
        // The card becomes the parent's messageContainer and the timestamp its timestamp; the two
        // text views are kept here.
        super(bindingComponent, root, localFieldCount, timestamp, card);
        this.contentText = contentText;
        this.statusText = statusText;
    }

    public abstract void setItem(Message message);

    public abstract void setListener(MessageThreadViewModel viewModel);

    @Override
    public Message getMessage() {
        return message;
    }

    @Override
    public void setMessage(Message message) {
        setItem(message);
    }

    @Override
    public MessageThreadViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void setViewModel(MessageThreadViewModel viewModel) {
        setListener(viewModel);
    }
}
