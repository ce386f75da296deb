/*
 * Abstract data binding of the schools menu screen: the constructor stores nine views as final
 * public fields, and a protected field holds the view model for subclasses, since setViewModel is
 * abstract here and nothing in this class assigns that field.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.schools.menu.SchoolsMenuViewModel;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.alterac.blurkit.BlurLayout;

public abstract class SchoolsMenuBindingBase extends ViewDataBinding {

   public final FloatingActionButton bClose;
   public final BlurLayout blurLayout;
   public final ConstraintLayout clSchoolsMenuFragment;
   public final View listSeparator;
   public final MaterialButton onboardingButton;
   public final RecyclerView rvSchoolsMenuFragment;
   public final AppCompatImageButton separatorView;
   public final TextView titleText;
   public final TextView tvOnboardingTap;

   protected SchoolsMenuViewModel viewModel;

   /**
    * Takes the binding component as Object and passes it unchanged, with the root and
    * observed-field count, to ViewDataBinding.
    */
   protected SchoolsMenuBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
       FloatingActionButton bClose, BlurLayout blurLayout, ConstraintLayout clSchoolsMenuFragment,
       View listSeparator, MaterialButton onboardingButton, RecyclerView rvSchoolsMenuFragment,
       AppCompatImageButton separatorView, TextView titleText, TextView tvOnboardingTap) {
      super(_bindingComponent, _root, _localFieldCount);
      // Each view is assigned exactly once; the fields are final, so they cannot be replaced after
      // construction.
      this.bClose = bClose;
      this.blurLayout = blurLayout;
      this.clSchoolsMenuFragment = clSchoolsMenuFragment;
      this.listSeparator = listSeparator;
      this.onboardingButton = onboardingButton;
      this.rvSchoolsMenuFragment = rvSchoolsMenuFragment;
      this.separatorView = separatorView;
      this.titleText = titleText;
      this.tvOnboardingTap = tvOnboardingTap;
   }

   public abstract void setViewModel(SchoolsMenuViewModel viewModel);
}
