/*
 * Abstract data-binding class for the main activity layout. It keeps final references to seven
 * views, handed over by the implementing subclass's constructor, and the MainActivityViewModel
 * variable. getViewModel returns the protected field, while setViewModel is abstract, so storing
 * the value and acting on it are left to the implementing binding.
 */
package app.core.main.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.main.viewmodel.MainActivityViewModel;

import com.branelor.core_ui.customviews.BranelorSwitch;

/** Implemented by app.ui.databinding.ClassesMenuBinding. */
public abstract class MainActivityBinding extends ViewDataBinding {

   public final BranelorSwitch roomsSwitch;
   public final ConstraintLayout bottomMenuContainer;
   public final FrameLayout flMainActivityFragmentsContainer;
   public final ImageView ivLogoAndText;
   public final ImageView ivSplashBg;
   public final AppCompatTextView tvMenuAndRoomsClasses;
   public final AppCompatTextView tvSchoolsAndRoomsMenu;

   /**
    * Starts null, as Java fields do, until the implementing class assigns it.
    */
   protected MainActivityViewModel viewModel;

   /**
    * The first three arguments go unchanged to ViewDataBinding; the rest are views already found
    * in the layout, each stored in the public field of the same name.
    */
   protected MainActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
       BranelorSwitch roomsSwitch, ConstraintLayout bottomMenuContainer,
       FrameLayout flMainActivityFragmentsContainer, ImageView ivLogoAndText, ImageView ivSplashBg,
       AppCompatTextView tvMenuAndRoomsClasses, AppCompatTextView tvSchoolsAndRoomsMenu) {
      super(_bindingComponent, _root, _localFieldCount);
      this.roomsSwitch = roomsSwitch;
      this.bottomMenuContainer = bottomMenuContainer;
      this.flMainActivityFragmentsContainer = flMainActivityFragmentsContainer;
      this.ivLogoAndText = ivLogoAndText;
      this.ivSplashBg = ivSplashBg;
      this.tvMenuAndRoomsClasses = tvMenuAndRoomsClasses;
      this.tvSchoolsAndRoomsMenu = tvSchoolsAndRoomsMenu;
   }

   public MainActivityViewModel getViewModel() {
      return viewModel;
   }

   public abstract void setViewModel(MainActivityViewModel viewModel);
}
