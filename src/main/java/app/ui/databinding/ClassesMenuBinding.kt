/*
 * Binds the main screen's bottom menu to MainActivityViewModel: two menu texts, a switch and two
 * containers follow four LiveData values, and taps on the texts raise view model events. Changes
 * arrive through setViewModel, invalidateAll or onFieldChange, and each ORs bits into dirtyFlags
 * under the object lock. executeBindings then takes and clears those bits in one step, and it
 * recomputes and writes only the views whose input bits are set. Each LiveData is registered under
 * a local id from 0 to 3, and onFieldChange maps that id back to its dirty bit.
 */
package app.ui.databinding

import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.LiveData
import app.bindings.adapters.ViewBindingAdapters
import app.common.util.orFalse
import app.core.main.databinding.MainActivityBinding
import app.generated.callback.ClickCallback
import com.branelor.core_ui.customviews.BranelorSwitch
import com.branelor.meridiantx.BR
import com.branelor.meridiantx.R
import app.main.viewmodel.MainActivityViewModel
import com.schoolapp.organization.data.model.School

/**
 * The slot numbers into os decide which mapped view each base-class parameter receives; slots 6
 * and 7 are the two views listed in sIdsToViews. The 4 passed to the base is the number of
 * LiveData registrations, matching local ids 0 to 3.
 */
class ClassesMenuBinding private constructor(component: DataBindingComponent?, root: View, os: Array<Any?>
) : MainActivityBinding(component, root, 4, os[4] as BranelorSwitch, os[1] as ConstraintLayout, os[5] as FrameLayout, os[7] as ImageView, os[6] as ImageView, os[2] as AppCompatTextView, os[3] as AppCompatTextView), ClickCallback.Listener {

    val rootLayout: ConstraintLayout

    /**
     * Both listeners are created once in init, and the second argument to ClickCallback is the
     * source id that handleClick switches on.
     */
    val menuClickListener: View.OnClickListener
    val classesClickListener: View.OnClickListener

    /**
     * Dirty bits: 0x1 enabledFlagLive, 0x2 bothFeaturesEnabled, 0x4 initialLoadedLive, 0x8
     * topFragmentTagLive, 0x10 view model, 0x20 first bind. Bits from 0x40 upward are only set on the
     * local copy inside executeBindings.
     */
    var dirtyFlags: Long = -1L

    /**
     * mapBindings walks the root and fills 8 slots, one more than the highest slot index 7 used in
     * the private constructor.
     */
    constructor(component: DataBindingComponent?, root: View)
        : this(component, root, ViewDataBinding.mapBindings(component, root, 8, null, sIdsToViews))

    /**
     * Clears the tags that mapBindings used to find the bound views, marks the root as owned by
     * this binding, and then schedules the first bind.
     */
    init {
        this.roomsSwitch.setTag(null)
        this.bottomMenuContainer.setTag(null)
        this.flMainActivityFragmentsContainer.setTag(null)
        this.rootLayout = os[0] as ConstraintLayout
        this.rootLayout.setTag(null)
        this.tvMenuAndRoomsClasses.setTag(null)
        this.tvSchoolsAndRoomsMenu.setTag(null)
        root.setTag(R.id.dataBinding, this)
        menuClickListener = ClickCallback(this, 2)
        classesClickListener = ClickCallback(this, 1)
        synchronized(this) {
            // Every mask in executeBindings includes 0x20, so this single bit makes the first pass
            // read all four LiveData values, write all views and attach the click listeners.
            dirtyFlags = 0x20L
        }
        requestRebind()
    }

    companion object {

        /**
         * Maps the two image view ids to their os slots, 6 and 7; init does not clear tags on
         * these two views.
         */
        @JvmField
        val sIdsToViews = SparseIntArray()

        init {
            sIdsToViews.put(R.id.iv_splash_bg, 6)
            sIdsToViews.put(R.id.iv_logo_and_text, 7)
        }
    }

    /**
     * Bit 0x10 is part of each of the masks 0x31, 0x32, 0x34 and 0x38. Setting it therefore makes
     * the next pass re-register observers on the new view model's LiveData and rewrite every bound
     * view.
     */
    override fun setViewModel(viewModel: MainActivityViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x10L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        // Only the viewModel variable is accepted; any other id returns false, so the caller knows
        // the value was not taken here.
        if (variableId != BR.viewModel) return false
        setViewModel(variable as MainActivityViewModel?)
        return true
    }

    override fun invalidateAll() {
        synchronized(this) {
            // 0x3f sets all six input bits at once, so the next pass recomputes everything and
            // also reattaches the listeners.
            dirtyFlags = 0x3fL
        }
        requestRebind()
    }

    // 1: classes text clicked, 2: schools text clicked
    override fun handleClick(sourceId: Int, callbackArg_0: View?) {
        // With a null view model, either tap does nothing.
        when(sourceId) {
            1 -> {
                val viewModel = this.viewModel
                viewModel?.let {

                    // A null or unset flag counts as false, so the click goes to profileTabEvent.
                    val flag = it.enabledFlagLive.value.orFalse()

                    // With the flag true, this text shows the classes label, and a tap fires
                    // streamsEvent.
                    if (flag) {
                        (it.streamsEvent.setValue(Any()))
                    } else {
                        (it.profileTabEvent.setValue(Any()))
                    }
                }
            }
            2 -> {
                val viewModel = this.viewModel
                viewModel?.let {

                    val flag = it.enabledFlagLive.value.orFalse()

                    // With the flag true, this text shows the menu label, and a tap fires
                    // classSectionMenuEvent. Otherwise the repository's current schools are copied
                    // into schoolsList as an array.
                    if (flag) {
                        (it.classSectionMenuEvent.setValue(Any()))
                    } else {
                        val schoolsList: List<School> = it.organizationRepository.allSchools.value as List<School>
                        it.schoolsList.setValue(schoolsList.toTypedArray())
                    }
                }
            }
        }
    }

    /**
     * Snapshots and clears dirtyFlags under the lock, so a change that arrives during the pass
     * sets fresh bits for the next pass instead of being lost. All values are computed before any
     * view is written.
     */
    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }

        var viewModelClassesTypeFaceDrawable: Drawable? = null
        var viewModelSetTypeFaceSchools: String? = null
        var viewModelSetClassesListText: String? = null
        var setTypeFaceSchools: Drawable? = null
        var viewModelBothFeatureOn: Boolean? = null
        var schoolsMenuBias = 0.0f
        var viewModelNotInitialLoaded = false
        var viewModelTopFragmentTagMissing = false

        val viewModel = this.viewModel

        if ((dirtyFlags and 0x3fL) != 0L) {

            // 0x31 means enabledFlagLive changed, the view model changed, or this is the first
            // bind.
            if ((dirtyFlags and 0x31L) != 0L) {
                val viewModelEnabledFlagLive: LiveData<Boolean>? = viewModel?.enabledFlagLive
                // Registering under local id 0 means a later change to this LiveData reaches
                // onFieldChange with id 0, which sets bit 0x1 again. With a null view model, null
                // is passed and any earlier observer for id 0 is dropped.
                updateLiveDataRegistration(0, viewModelEnabledFlagLive)

                // safeUnbox turns a null value into false, so a missing view model or an unset
                // flag shows the menu and schools layout.
                val viewModelBooleanFamilyFlag: Boolean = ViewDataBinding.safeUnbox(viewModelEnabledFlagLive?.value)

                if ((dirtyFlags and 0x31L) != 0L) {
                    if (viewModelBooleanFamilyFlag) {
                        dirtyFlags = dirtyFlags or 0x200L or 0x800L or 0x2000L or 0x8000L
                    } else {
                        dirtyFlags = dirtyFlags or 0x100L or 0x400L or 0x1000L or 0x4000L
                    }
                }

                // Example: with the flag true, the first text gets the classes icon and label and
                // the second gets the menu icon and label. With the flag false, the first gets
                // menu and the second gets schools.
                viewModelClassesTypeFaceDrawable = AppCompatResources.getDrawable(tvMenuAndRoomsClasses.context, if (viewModelBooleanFamilyFlag) R.drawable.ic_classes else R.drawable.ic_menu)
                setTypeFaceSchools = AppCompatResources.getDrawable(tvSchoolsAndRoomsMenu.context, if (viewModelBooleanFamilyFlag) R.drawable.ic_menu else R.drawable.ic_school)
                viewModelSetTypeFaceSchools = if (viewModelBooleanFamilyFlag) tvSchoolsAndRoomsMenu.resources.getString(R.string.menu) else tvSchoolsAndRoomsMenu.resources.getString(R.string.schools)
                viewModelSetClassesListText = if (viewModelBooleanFamilyFlag) tvMenuAndRoomsClasses.resources.getString(R.string.classes) else tvMenuAndRoomsClasses.resources.getString(R.string.menu)
            }

            if ((dirtyFlags and 0x32L) != 0L) {

                val viewModelBothFeatureOnLive: LiveData<Boolean>? = viewModel?.bothFeaturesEnabled
                updateLiveDataRegistration(1, viewModelBothFeatureOnLive)

                // The raw Boolean is kept, null included, because it is passed as is to
                // bindNullableFlag for the switch.
                viewModelBothFeatureOn = viewModelBothFeatureOnLive?.value
                val viewModelSetClassesFlag: Boolean = ViewDataBinding.safeUnbox(viewModelBothFeatureOn)

                if ((dirtyFlags and 0x32L) != 0L) {
                    if (viewModelSetClassesFlag) {
                        dirtyFlags = dirtyFlags or 0x80L
                    } else {
                        dirtyFlags = dirtyFlags or 0x40L
                    }
                }

                // Both features on gives 1.0, otherwise 0.0, and it is written to the schools
                // text's horizontal bias below.
                schoolsMenuBias = if (viewModelSetClassesFlag) 1.0f else 0.0f
            }

            if ((dirtyFlags and 0x34L) != 0L) {
                val viewModelInitialLoadedLive: LiveData<Boolean>? = viewModel?.initialLoadedLive
                updateLiveDataRegistration(2, viewModelInitialLoadedLive)

                // A null or false initialLoadedLive gives true here, and that value goes to
                // bindFlag for the bottom menu container.
                viewModelNotInitialLoaded = !ViewDataBinding.safeUnbox(viewModelInitialLoadedLive?.value)
            }
            if ((dirtyFlags and 0x38L) != 0L) {

                val viewModelTopFragmentTagLive: LiveData<String>? = viewModel?.topFragmentTagLive
                updateLiveDataRegistration(3, viewModelTopFragmentTagLive)

                // A tag of null means missing; an empty string is not missing.
                viewModelTopFragmentTagMissing = viewModelTopFragmentTagLive?.value == null
            }
        }

        // Each write block repeats the mask of its compute block, so a pass triggered by one
        // LiveData touches only the views that depend on it.
        if ((dirtyFlags and 0x32L) != 0L) {

            ViewBindingAdapters.bindNullableFlag(roomsSwitch, viewModelBothFeatureOn)
            var tempFlag = tvSchoolsAndRoomsMenu.layoutParams as ConstraintLayout.LayoutParams
            tempFlag.horizontalBias = schoolsMenuBias
        }
        if ((dirtyFlags and 0x34L) != 0L) {

            ViewBindingAdapters.bindFlag(bottomMenuContainer, viewModelNotInitialLoaded)
        }
        if ((dirtyFlags and 0x38L) != 0L) {

            ViewBindingAdapters.bindFlag(flMainActivityFragmentsContainer, viewModelTopFragmentTagMissing)
        }
        if ((dirtyFlags and 0x31L) != 0L) {

            tvMenuAndRoomsClasses.setCompoundDrawablesRelativeWithIntrinsicBounds(null, viewModelClassesTypeFaceDrawable, null, null)
            TextViewBindingAdapter.setText(tvMenuAndRoomsClasses, viewModelSetClassesListText)
            tvSchoolsAndRoomsMenu.setCompoundDrawablesRelativeWithIntrinsicBounds(null, setTypeFaceSchools, null, null)
            TextViewBindingAdapter.setText(tvSchoolsAndRoomsMenu, viewModelSetTypeFaceSchools)
        }
        // The listeners never change, so they are attached only on passes that include 0x20, which
        // means the first bind or a pass after invalidateAll.
        if ((dirtyFlags and 0x20L) != 0L) {

            this.tvMenuAndRoomsClasses.setOnClickListener(this.classesClickListener)
            this.tvSchoolsAndRoomsMenu.setOnClickListener(this.menuClickListener)
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            // Returns true while any bit is set, including the -1 the field starts with before
            // init replaces it.
            return dirtyFlags != 0L
        }
    }

    override fun onFieldChange(localFieldId: Int, observable: Any?, fieldId: Int): Boolean {
        // localFieldId is the id given to updateLiveDataRegistration. A true result makes the base
        // class schedule a rebind, while unknown ids return false and schedule nothing.
        return when (localFieldId) {
            0 -> {
                onchangeViewModelEnabledFlagLive(observable as LiveData<Boolean>?, fieldId)
            }
            1 -> {
                onchangeViewModelBothFeatureOnLive(observable as LiveData<Boolean>?, fieldId)
            }
            2 -> {
                onchangeViewModelInitialLoadedLive(observable as LiveData<Boolean>?, fieldId)
            }
            3 -> {
                onchangeViewModelTopFragmentTagLive(observable as LiveData<String>?, fieldId)
            }
            else -> false
        }
    }

    private fun onchangeViewModelEnabledFlagLive(change: LiveData<Boolean>?, fieldId: Int): Boolean {
        // For a LiveData registration, a value change arrives with fieldId 0. Here that sets bit
        // 0x1, which falls inside mask 0x31 only, so only the texts and icons are recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 1L
            }
            return true
        }
        return false
    }

    private fun onchangeViewModelBothFeatureOnLive(change: LiveData<Boolean>?, fieldId: Int): Boolean {
        // Bit 2 falls inside mask 0x32 only, so the switch and the schools text bias are
        // refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 2L
            }
            return true
        }
        return false
    }

    private fun onchangeViewModelInitialLoadedLive(change: LiveData<Boolean>?, fieldId: Int): Boolean {
        // Bit 4 falls inside mask 0x34 only, so only the bottom menu container flag is refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 4L
            }
            return true
        }
        return false
    }

    private fun onchangeViewModelTopFragmentTagLive(change: LiveData<String>?, fieldId: Int): Boolean {
        // Bit 8 falls inside mask 0x38 only, so only the fragments container flag is refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 8L
            }
            return true
        }
        return false
    }
}
