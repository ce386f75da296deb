/*
 * Holds typed references to the submit-assignment screen's views and the SubmitAssignmentViewModel
 * they display, for a concrete subclass to bind. The constructor receives every mapped view of the
 * layout but keeps fields only for some of them. The app bar, barrier, details card, clock image,
 * attach button, submission response layout and both labels are passed in and not stored. The
 * viewModel field is assigned through setViewModel, which the subclass implements together with
 * the rebinding it triggers.
 */
package app.submitassignment.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

import app.submitassignment.SubmitAssignmentViewModel;

import com.branelor.attachments.expandable_attachment_list.ExpandableAttachmentList;
import com.branelor.core_ui.customviews.ExpandableTextView;
import com.branelor.core_ui.customviews.WaitProgress;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public abstract class SubmitAssignmentBindingBase extends ViewDataBinding {

   public final ExpandableAttachmentList attachmentList;
   public final MaterialButton submitButton;
   public final MaterialButton unsubmitButton;
   public final Chip statusChip;
   public final MaterialButton cancelButton;
   public final TextInputEditText answerInput;
   public final TextInputEditText commentInput;
   public final ImageView teacherAvatar;
   public final ImageView attachIcon;
   public final ImageView clockIcon;
   public final WaitProgress waitProgress;
   public final TextInputLayout responseLayout;
   public final MaterialToolbar toolbar;
   public final TextView createDateText;
   public final TextView dueDateText;
   public final TextView reviewLabel;
   public final ExpandableTextView instructionsText;
   public final TextView teacherNameText;
   public final TextView titleText;
   public final TextView turnedInText;
   public final TextView reviewedText;

   /**
    * Stays null until setViewModel runs; the subclass checks it for null before reading LiveData
    * or forwarding clicks.
    */
   public SubmitAssignmentViewModel viewModel;

   /**
    * Parameter order is a contract with the subclass constructor, which casts each slot of its
    * bindings array in exactly this order. _localFieldCount is passed to ViewDataBinding and sets
    * how many observed fields the subclass can register.
    */
   public SubmitAssignmentBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
       AppBarLayout appBarLayout, ExpandableAttachmentList attachmentList,
       MaterialButton attachmentsButton, MaterialButton submitButton, MaterialButton unsubmitButton,
       Chip statusChip, MaterialButton cancelButton, Barrier barrier1, MaterialCardView
       assignmentDetailsCard, TextInputEditText answerInput, TextInputEditText commentInput,
       ImageView teacherAvatar, ImageView clockImage, ImageView attachIcon, ImageView clockIcon,
       WaitProgress waitProgress, TextInputLayout responseLayout,
       TextInputLayout submissionResponseLayout, MaterialToolbar toolbar, TextView createDateText,
       TextView dueDateText, TextView reviewLabel, ExpandableTextView instructionsText,
       MaterialTextView submissionResponseLabel, TextView teacherNameText, TextView titleText,
       TextView turnedInText, MaterialTextView yourSubmissionLabel, TextView reviewedText) {
      super(_bindingComponent, _root, _localFieldCount);
      this.attachmentList = attachmentList;
      this.submitButton = submitButton;
      this.unsubmitButton = unsubmitButton;
      this.statusChip = statusChip;
      this.cancelButton = cancelButton;
      this.answerInput = answerInput;
      this.commentInput = commentInput;
      this.teacherAvatar = teacherAvatar;
      this.attachIcon = attachIcon;
      this.clockIcon = clockIcon;
      this.waitProgress = waitProgress;
      this.responseLayout = responseLayout;
      this.toolbar = toolbar;
      this.createDateText = createDateText;
      this.dueDateText = dueDateText;
      this.reviewLabel = reviewLabel;
      this.instructionsText = instructionsText;
      this.teacherNameText = teacherNameText;
      this.titleText = titleText;
      this.turnedInText = turnedInText;
      this.reviewedText = reviewedText;
   }

   /**
    * Implementations store the model in viewModel and schedule a rebind so the views show its
    * data.
    */
   public abstract void setViewModel(SubmitAssignmentViewModel p0);
}
