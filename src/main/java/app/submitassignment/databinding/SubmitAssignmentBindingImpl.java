/*
 * Drives the submit-assignment screen from a SubmitAssignmentViewModel. LiveData change
 * notifications set bits in dirtyFlags, and requestRebind schedules executeBindings(). That pass
 * snapshots the bits and refreshes only the views whose mask matches. The constructor maps the
 * layout's views and queues only the listener pass, so no data appears until setViewModel is
 * called. Two text inputs are two-way: their watchers write typed text back into MutableLiveData.
 * Six click listeners route through _internalCallbackOnClick by numeric id to view-model handlers.
 */
package app.submitassignment.databinding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.bindings.BindingAdapters;
import app.attachments.dialog.Attachment;
import app.submitassignment.SubmissionStatus;
import app.submitassignment.SubmitAssignmentViewModel;
import app.submitassignment.generated.callback.AssignmentClickListener;

import com.branelor.app.submit_assignment.AssignmentUI;
import com.branelor.app.submit_assignment.SubmissionUI;
import com.branelor.app.submit_assignment.TeacherUI;
import com.branelor.meridiantx.BR;
import com.branelor.meridiantx.R;

import java.util.List;

/**
 * Keeps the views in step with a SubmitAssignmentViewModel. Each dirtyFlags bit records which
 * source changed. Bits 0x1 to 0x40 are local fields 0 to 6 (responseText, title, commentText,
 * submitting, loading, assignment, status). 0x80 is the view model and 0x100 is the one-time
 * listener setup. The higher bits 0x200 to 0x1000 are used only inside executeBindings().
 */
public class SubmitAssignmentBindingImpl extends SubmitAssignmentBindingBase implements AssignmentClickListener.AssignmentActionHandler  {

   /**
    * Maps views that have no binding expression to fixed slots 22 to 29 of the 30-slot bindings
    * array, where mapBindings stores them by resource id. The constructor then reads those slots
    * for the app bar, card, barrier, clock image, labels, response layout and attach button.
    */
   public static final SparseIntArray sViewsWithIds;
   static {
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put( R.id.appBarLayout, 22);
      sViewsWithIds.put( R.id.cv_assignment_details, 23);
      sViewsWithIds.put( R.id.barrier1, 24);
      sViewsWithIds.put( R.id.iv_clock, 25);
      sViewsWithIds.put( R.id.tv_your_submission_label, 26);
      sViewsWithIds.put( R.id.tv_submission_response_label, 27);
      sViewsWithIds.put( R.id.til_submission_response, 28);
      sViewsWithIds.put( R.id.b_add_attach, 29);
   }

   /**
    * Slot 0 of the bindings array, the layout's root view.
    */
   public final ConstraintLayout rootLayout;
   /**
    * Each click listener is created once with a source id and forwards to
    * _internalCallbackOnClick. Because the view model is read at click time, these never need
    * re-attaching when the view model changes.
    */
   public final View.OnClickListener unsubmitClickListener;
   public final View.OnClickListener backClickListener;
   public final View.OnClickListener submitClickListener;
   public final View.OnClickListener navigationClickListener;
   public final View.OnClickListener cancelClickListener;
   public final View.OnClickListener avatarClickListener;
   // Two-way binding: pushes the edited text back into the view model.
   public InverseBindingListener answerWatcher =  new InverseBindingListener(){
      @Override
      public void onChange() {
         // Called when answerInput's text changes. Its text goes to commentText, the same field
         // executeBindings() writes back into answerInput.
         String editTextValue = TextViewBindingAdapter.getTextString(answerInput);
         SubmitAssignmentViewModel viewModel = SubmitAssignmentBindingImpl.this.viewModel;
         // Text typed before a view model is set, or while getCommentText() returns null, is
         // stored nowhere. It is overwritten when setViewModel triggers a pass that writes
         // commentText into answerInput.
         if (((viewModel) != (null))) {
            MutableLiveData<String> commentText = viewModel.getCommentText();
            if ((((commentText) != (null)))) {
                                                                  // setValue must run on the main thread, where
                                                                  // TextWatcher callbacks run. The change sets bit 0x4
                                                                  // through onFieldChange. The next pass writes the
                                                                  // same text back, which
                                                                  // TextViewBindingAdapter.setText skips because the
                                                                  // content is unchanged, ending the cycle.
                                                                  commentText.setValue(editTextValue);
            }
         }
      }
   };
   public InverseBindingListener commentWatcher =  new InverseBindingListener(){
      @Override
      public void onChange() {
         // commentInput feeds responseText, mirroring how executeBindings() fills commentInput from
         // responseText.
         String editTextValue = TextViewBindingAdapter.getTextString(commentInput);
         SubmitAssignmentViewModel viewModel = SubmitAssignmentBindingImpl.this.viewModel;
         // The same null rules as answerWatcher apply. A stored value sets bit 0x1 and comes back
         // unchanged into commentInput on the next pass.
         if (((viewModel) != (null))) {
            MutableLiveData<String> responseText = viewModel.getResponseText();
            if ((((responseText) != (null)))) {
                                                                  responseText.setValue(editTextValue);
            }
         }
      }
   };
   /**
    * Starts with every bit set, and the constructor replaces it with 0x100 before the first pass.
    * Every read and write is done under the lock on this, because change notifications,
    * setViewModel and executeBindings() all touch it.
    */
   public long dirtyFlags = -1;
   public SubmitAssignmentBindingImpl(DataBindingComponent bindingComponent, View
       root) {
      // Requests 30 slots: the bound views at indices 0 to 21 and the sViewsWithIds views at 22 to
      // 29.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 30, null, sViewsWithIds));
   }
   private SubmitAssignmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // 8 is the local field count, matching ids 0 to 7 in onFieldChange. The casts must follow
      // SubmitAssignmentBindingBase's parameter order. Otherwise a view lands in the wrong field,
      // or a ClassCastException is thrown where the types differ.
      super(bindingComponent, root, 8
            , (com.google.android.material.appbar.AppBarLayout) bindings[22]
            , (com.branelor.attachments.expandable_attachment_list.ExpandableAttachmentList) bindings[8]
            , (com.google.android.material.button.MaterialButton) bindings[29]
            , (com.google.android.material.button.MaterialButton) bindings[19]
            , (com.google.android.material.button.MaterialButton) bindings[20]
            , (com.google.android.material.chip.Chip) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[18]
            , (androidx.constraintlayout.widget.Barrier) bindings[24]
            , (com.google.android.material.card.MaterialCardView) bindings[23]
            , (com.google.android.material.textfield.TextInputEditText) bindings[17]
            , (com.google.android.material.textfield.TextInputEditText) bindings[13]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[10]
            , (com.branelor.core_ui.customviews.WaitProgress) bindings[21]
            , (com.google.android.material.textfield.TextInputLayout) bindings[16]
            , (com.google.android.material.textfield.TextInputLayout) bindings[28]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[14]
            , (com.branelor.core_ui.customviews.ExpandableTextView) bindings[6]
            , (com.google.android.material.textview.MaterialTextView) bindings[27]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (com.google.android.material.textview.MaterialTextView) bindings[26]
            , (android.widget.TextView) bindings[11]
            );
      // mapBindings found these views through their binding tags; the tags are cleared now that
      // each view is held in a field.
      this.attachmentList.setTag(null);
      this.submitButton.setTag(null);
      this.unsubmitButton.setTag(null);
      this.statusChip.setTag(null);
      this.cancelButton.setTag(null);
      this.answerInput.setTag(null);
      this.commentInput.setTag(null);
      this.teacherAvatar.setTag(null);
      this.attachIcon.setTag(null);
      this.clockIcon.setTag(null);
      this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
      this.rootLayout.setTag(null);
      this.waitProgress.setTag(null);
      this.responseLayout.setTag(null);
      this.toolbar.setTag(null);
      this.createDateText.setTag(null);
      this.dueDateText.setTag(null);
      this.reviewLabel.setTag(null);
      this.instructionsText.setTag(null);
      this.teacherNameText.setTag(null);
      this.titleText.setTag(null);
      this.turnedInText.setTag(null);
      this.reviewedText.setTag(null);
      // Lets DataBindingUtil.getBinding(root) return this binding.
      root.setTag(R.id.dataBinding, this);
      // listeners
      this.unsubmitClickListener = new AssignmentClickListener(this, 6);
      this.backClickListener = new AssignmentClickListener(this, 2);
      this.submitClickListener = new AssignmentClickListener(this, 5);
      this.navigationClickListener = new AssignmentClickListener(this, 1);
      this.cancelClickListener = new AssignmentClickListener(this, 4);
      this.avatarClickListener = new AssignmentClickListener(this, 3);
      synchronized(this) {
         // Only the listener-setup bit is set, so the first executeBindings() attaches listeners. View-model
         // data waits until setViewModel sets 0x80.
         dirtyFlags = 0x100L;
      }
      // Schedules a pass instead of binding at once; executePendingBindings() runs it immediately.
      requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         if (dirtyFlags != 0) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void invalidateAll() {
      synchronized(this) {
         dirtyFlags = 0x100L;
      }
      requestRebind();
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      if (variableId != BR.viewModel) {
         return false;
      }
      setViewModel((SubmitAssignmentViewModel) variable);
      return true;
   }

   @Override
   public void setViewModel(SubmitAssignmentViewModel ViewModel) {
      this.viewModel = ViewModel;
      synchronized(this) {
         // 0x80 is part of every data mask in executeBindings(), so a new view model refreshes all bound views.
         dirtyFlags |= 0x80L;
      }
      // Observers of this binding's viewModel property are told of the change. requestRebind then
      // queues the pass that re-reads every LiveData from the new model.
      notifyPropertyChanged(BR.viewModel);
      requestRebind();
   }

   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      switch (localFieldId) {
         case 0 :
            return onChangeViewModelResponseText((MutableLiveData<String>) object, fieldId);
         case 1 :
            return onChangeViewModelTitle((LiveData<String>) object, fieldId);
         case 2 :
            return onChangeViewModelCommentText((MutableLiveData<String>) object, fieldId);
         case 3 :
            return onChangeViewModelSubmitting((LiveData<Boolean>) object, fieldId);
         case 4 :
            return onChangeViewModelLoading((LiveData<Boolean>) object, fieldId);
         case 5 :
            return onChangeViewModelAssignment((LiveData<AssignmentUI>) object, fieldId);
         case 6 :
            return onChangeViewModelStatus((LiveData<SubmissionStatus>) object, fieldId);
         case 7 :
            return onChangeViewModel((SubmitAssignmentViewModel) object, fieldId);
      }
      return false;
   }
   private boolean onChangeViewModelResponseText(MutableLiveData<String> ViewModelResponseText, int fieldId) {
      // Only fieldId 0 marks the bit, and a change reported under any other id is ignored. Each
      // handler below follows the same rule for its own bit.
      if (fieldId == 0) {
         synchronized(this) {
                this.dirtyFlags |= 0x1L;
            }
         return true;
      }
      return false;
   }
   private boolean onChangeViewModelTitle(LiveData<String> ViewModelTitle, int fieldId) {
      if (fieldId == 0) {
         synchronized(this) {
                this.dirtyFlags |= 0x2L;
            }
         return true;
      }
      return false;
   }
   private boolean onChangeViewModelCommentText(MutableLiveData<String> ViewModelCommentText, int fieldId) {
      if (fieldId == 0) {
         synchronized(this) {
                this.dirtyFlags |= 0x4L;
            }
         return true;
      }
      return false;
   }
   private boolean onChangeViewModelSubmitting(LiveData<Boolean> ViewModelSubmitting, int fieldId) {
      if (fieldId == 0) {
         synchronized(this) {
                this.dirtyFlags |= 0x8L;
            }
         return true;
      }
      return false;
   }
   private boolean onChangeViewModelLoading(LiveData<Boolean> ViewModelLoading, int fieldId) {
      if (fieldId == 0) {
         synchronized(this) {
                this.dirtyFlags |= 0x10L;
            }
         return true;
      }
      return false;
   }
   private boolean onChangeViewModelAssignment(LiveData<AssignmentUI> ViewModelAssignment, int fieldId) {
      if (fieldId == 0) {
         synchronized(this) {
                this.dirtyFlags |= 0x20L;
            }
         return true;
      }
      return false;
   }
   private boolean onChangeViewModelStatus(LiveData<SubmissionStatus> ViewModelStatus, int fieldId) {
      if (fieldId == 0) {
         synchronized(this) {
                this.dirtyFlags |= 0x40L;
            }
         return true;
      }
      return false;
   }
   private boolean onChangeViewModel(SubmitAssignmentViewModel ViewModel, int fieldId) {
      if (fieldId == 0) {
         synchronized(this) {
                // Id 7 sets the view-model bit, which is part of every data mask, so all data
                // blocks run on the next pass.
                this.dirtyFlags |= 0x80L;
            }
         return true;
      }
      return false;
   }

   @Override
   protected void executeBindings() {
      // Copies and clears the bits under the lock, so a change that arrives while views are being
      // updated sets fresh bits and triggers another pass instead of being lost.
      long dirtyFlags = 0;
      synchronized(this) {
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0;
      }
      MutableLiveData<String> viewModelResponseText = null;
      LiveData<String> viewModelTitle = null;
      String viewModelStatusToString = null;
      SubmissionUI assignmentSubmission = null;
      MutableLiveData<String> viewModelCommentText = null;
      String viewModelResponseTextGet = null;
      LiveData<AssignmentUI> viewModelAssignment = null;
      SubmissionStatus viewModelStatusGet = null;
      String viewModelTitleToString = null;
      List<Attachment> assignmentAttachments = null;
      int viewModelStatusGetReviewedViewColorColorError = 0;
      // The view model is read once into a local, so one pass works from a single model even if
      // setViewModel runs meanwhile.
      SubmitAssignmentViewModel viewModel = this.viewModel;
      boolean assignmentFileRequired = false;
      boolean submissionTurnedIn = false;
      String viewModelCommentTextGet = null;
      LiveData<SubmissionStatus> viewModelStatus = null;
      String assignmentFormattedDueDate = null;
      LiveData<Boolean> viewModelSubmitting = null;
      boolean submissionReviewed = false;
      TeacherUI assignmentTeacher = null;
      String groupTeacherFullName = null;
      Boolean viewModelSubmittingGet = null;
      String groupTeacherAvatarUrl = null;
      String assignmentTitle = null;
      Boolean viewModelLoadingGet = null;
      String assignmentFormattedCreateDate = null;
      LiveData<Boolean> viewModelLoading = null;
      boolean groupInstructionsIsEmpty = false;
      boolean assignmentClockVisibility = false;
      String assignmentInstructions = null;
      String groupFormattedTurnedInDate = null;
      boolean statusGroupStatusVisibility = false;
      boolean attachmentsEmpty = false;
      AssignmentUI viewModelAssignment1 = null;
      boolean statusReviewed = false;

      // Each inner mask is one field bit plus 0x180. A field is therefore re-read when it changed,
      // when the view model changed, or on the listener pass; for example, responseText uses 0x1 |
      // 0x80 | 0x100 = 0x181.
      if ((dirtyFlags & 0x1ffL) != 0) {


            if (((dirtyFlags & 0x181L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.responseText
                        viewModelResponseText = viewModel.getResponseText();
                    }
                    // Re-registers slot 0 on the current LiveData so later changes reach
                    // onFieldChange. With no view model, null is passed and the old observation is
                    // dropped.
                    updateLiveDataRegistration(0, viewModelResponseText);


                if (viewModelResponseText != null) {
                    viewModelResponseTextGet = viewModelResponseText.getValue();
                }
            }
            if (((dirtyFlags & 0x182L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
                    updateLiveDataRegistration(1, viewModelTitle);


                if (viewModelTitle != null) {
                    viewModelTitleToString = viewModelTitle.getValue();
                }
            }
            if (((dirtyFlags & 0x184L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.commentText
                        viewModelCommentText = viewModel.getCommentText();
                    }
                    updateLiveDataRegistration(2, viewModelCommentText);


                if (viewModelCommentText != null) {
                    viewModelCommentTextGet = viewModelCommentText.getValue();
                }
            }
            if (((dirtyFlags & 0x188L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.submitting
                        viewModelSubmitting = viewModel.getSubmitting();
                    }
                    updateLiveDataRegistration(3, viewModelSubmitting);


                if (viewModelSubmitting != null) {
                    viewModelSubmittingGet = viewModelSubmitting.getValue();
                }
            }
            if (((dirtyFlags & 0x190L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.loading
                        viewModelLoading = viewModel.getLoading();
                    }
                    updateLiveDataRegistration(4, viewModelLoading);


                if (viewModelLoading != null) {
                    viewModelLoadingGet = viewModelLoading.getValue();
                }
            }
            if (((dirtyFlags & 0x1a0L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.assignment
                        viewModelAssignment = viewModel.getAssignment();
                    }
                    updateLiveDataRegistration(5, viewModelAssignment);


                if (viewModelAssignment != null) {
                    // getValue() can be null before the assignment is loaded, and then every
                    // assignment-derived value below keeps its default of null or false.
                    viewModelAssignment1 = viewModelAssignment.getValue();
                }


                if (viewModelAssignment1 != null) {
                    assignmentFormattedDueDate = viewModelAssignment1.getFormattedDueDate();
                    assignmentAttachments = viewModelAssignment1.getAttachments();
                    assignmentTeacher = viewModelAssignment1.getTeacher();
                    assignmentTitle = viewModelAssignment1.getTitle();
                    assignmentFormattedCreateDate = viewModelAssignment1.getFormattedCreateDate();
                    assignmentFileRequired = viewModelAssignment1.getFileRequired();
                    assignmentSubmission = viewModelAssignment1.getSubmission();
                    assignmentInstructions = viewModelAssignment1.getInstructions();
                }
                if (((dirtyFlags & 0x1a0L) != 0)) {
                    // Records the file-required case as 0x400 and the other case as 0x200 in the
                    // local flags, for the clock-icon rule after this block.
                    if (assignmentFileRequired) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // Null attachments count as not empty, so the attachment list stays visible;
                    // only an empty list hides it.
                    attachmentsEmpty = assignmentAttachments != null ? assignmentAttachments.isEmpty() : false;


                if (assignmentTeacher != null) {
                    groupTeacherFullName = assignmentTeacher.getFullName();
                    groupTeacherAvatarUrl = assignmentTeacher.getAvatarUrl();
                }


                // Without a submission, reviewed and turnedIn stay false. The submit button shows,
                // while unsubmit and the turned-in and reviewed texts are hidden.
                if (assignmentSubmission != null) {
                    submissionReviewed = assignmentSubmission.getReviewed();
                    groupFormattedTurnedInDate = assignmentSubmission.getFormattedTurnedInDate();
                    submissionTurnedIn = assignmentSubmission.getTurnedIn();
                }


                // Null instructions count as present and keep instructionsText visible; only an
                // empty string hides it.
                if (assignmentInstructions != null) {
                    groupInstructionsIsEmpty = assignmentInstructions.isEmpty();
                }
            }
            if (((dirtyFlags & 0x1c0L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.status
                        viewModelStatus = viewModel.getStatus();
                    }
                    updateLiveDataRegistration(6, viewModelStatus);


                if (viewModelStatus != null) {
                    viewModelStatusGet = viewModelStatus.getValue();
                }


                    // the status chip is hidden while the submission is pending
                    statusGroupStatusVisibility = (viewModelStatusGet) != (SubmissionStatus.Pending);
                    // statusReviewed picks the chip color: Reviewed gives teal60, and any other
                    // value, null included, gives colorError. For example, a null status is not
                    // Pending, so the chip still shows, with null text and the error color.
                    statusReviewed = (viewModelStatusGet) == (SubmissionStatus.Reviewed);
                if (((dirtyFlags & 0x1c0L) != 0)) {
                    // 0x1000 marks Reviewed and 0x800 any other status, in this pass's local flags
                    // only.
                    if (statusReviewed) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                if (viewModelStatusGet != null) {
                    viewModelStatusToString = viewModelStatusGet.toString();
                }


                    // getColorFromResource resolves the color resource through the chip's context.
                    viewModelStatusGetReviewedViewColorColorError = statusReviewed ? getColorFromResource(this.statusChip, R.color.teal60) : getColorFromResource(this.statusChip, R.color.colorError);
            }
        }
        // the clock icon shows only for assignments that require a file and are not turned in yet
        assignmentClockVisibility = ((dirtyFlags & 0x400L) != 0) ? !submissionTurnedIn : false;
        // Trace: if a file is required and nothing is turned in, 0x400 gives true; if it is turned
        // in, the result is false. When the assignment block did not run this pass, or no file is
        // required, the value is forced to false.
        if (((dirtyFlags & 0x1a0L) == 0) || !assignmentFileRequired) {
            assignmentClockVisibility = false;
        }
        // Runs when the assignment, the view model or the listener bit changed. The unsubmit
        // button needs a turned-in, unreviewed submission, while the submit button needs only an
        // unreviewed one.
        if (((dirtyFlags & 0x1a0L) != 0)) {
            BindingAdapters.setVisible(this.attachmentList, !attachmentsEmpty);
            BindingAdapters.setVisible(this.submitButton, !submissionReviewed);
            BindingAdapters.setVisible(this.unsubmitButton, !submissionReviewed && submissionTurnedIn);
            BindingAdapters.loadAvatar(this.teacherAvatar, groupTeacherAvatarUrl, groupTeacherFullName, null, null, null);
            BindingAdapters.setVisible(this.clockIcon, assignmentClockVisibility);
            TextViewBindingAdapter.setText(this.createDateText, assignmentFormattedCreateDate);
            TextViewBindingAdapter.setText(this.dueDateText, assignmentFormattedDueDate);
            BindingAdapters.setVisible(this.instructionsText, !groupInstructionsIsEmpty);
            BindingAdapters.setExpandableText(this.instructionsText, assignmentInstructions);
            TextViewBindingAdapter.setText(this.teacherNameText, groupTeacherFullName);
            TextViewBindingAdapter.setText(this.titleText, assignmentTitle);
            BindingAdapters.setVisible(this.turnedInText, submissionTurnedIn);
            TextViewBindingAdapter.setText(this.turnedInText, groupFormattedTurnedInDate);
            BindingAdapters.setVisible(this.reviewedText, submissionReviewed);
        }
        // Runs on the first pass and after invalidateAll(). Listeners stay attached across view
        // model changes because each click reads the current model.
        if (((dirtyFlags & 0x100L) != 0)) {

            this.submitButton.setOnClickListener(submitClickListener);
            this.unsubmitButton.setOnClickListener(unsubmitClickListener);
            this.cancelButton.setOnClickListener(cancelClickListener);
            // Only the after-change slot is filled: the InverseBindingListener runs after each
            // edit and pushes the text into the view model.
            TextViewBindingAdapter.setTextWatcher(this.answerInput, null, null, null
                , answerWatcher);
            TextViewBindingAdapter.setTextWatcher(this.commentInput, null, null, null
                , commentWatcher);
            this.teacherAvatar.setOnClickListener(avatarClickListener);
            this.toolbar.setNavigationOnClickListener(navigationClickListener);
            this.reviewLabel.setOnClickListener(backClickListener);
        }
        if (((dirtyFlags & 0x1c0L) != 0)) {

            TextViewBindingAdapter.setText(this.unsubmitButton, viewModelStatusToString);
            BindingAdapters.setVisible(this.statusChip, statusGroupStatusVisibility);
            TextViewBindingAdapter.setText(this.statusChip, viewModelStatusToString);
            // ColorStateList.valueOf gives one color for every state of the chip background.
            this.statusChip.setChipBackgroundColor(ColorStateList.valueOf(viewModelStatusGetReviewedViewColorColorError));
        }
        if (((dirtyFlags & 0x188L) != 0)) {

            // cancelButton and responseLayout share the submitting flag, so they appear and
            // disappear together. The Boolean stays null until submitting holds a value or when
            // there is no view model.
            BindingAdapters.setVisible(this.cancelButton, viewModelSubmittingGet);
            BindingAdapters.setVisible(this.responseLayout, viewModelSubmittingGet);
        }
        if (((dirtyFlags & 0x184L) != 0)) {

            // answerInput is filled from commentText and commentInput from responseText, the same
            // pairing the two watchers write back to. setText skips unchanged content, so the
            // write-back does not loop.
            TextViewBindingAdapter.setText(this.answerInput, viewModelCommentTextGet);
        }
        if (((dirtyFlags & 0x181L) != 0)) {

            TextViewBindingAdapter.setText(this.commentInput, viewModelResponseTextGet);
        }
        if (((dirtyFlags & 0x190L) != 0)) {

            // The progress view follows loading alone, independent of the submitting flag.
            BindingAdapters.setVisible(this.waitProgress, viewModelLoadingGet);
        }
        if (((dirtyFlags & 0x182L) != 0)) {

            // The toolbar title follows the title LiveData, separate from the assignment title
            // shown in titleText.
            this.toolbar.setTitle(viewModelTitleToString);
        }
    }
    // Dispatches the clicks of the generated listeners by their source id.
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        SubmitAssignmentViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);

        // Ids outside 1 to 6 do nothing. Every case also does nothing while no view model is set,
        // so clicks before setViewModel are dropped.
        switch(sourceId) {
            case 6: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.onUnsubmitClick();
                }
                break;
            }
            case 2: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.onBackClick();
                }
                break;
            }
            case 5: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.onSubmitClick();
                }
                break;
            }
            case 1: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.onNavIconClick();
                }
                break;
            }
            case 4: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.onCancelClick();
                }
                break;
            }
            case 3: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.onTeacherClick();
                }
                break;
            }
        }
    }
}
