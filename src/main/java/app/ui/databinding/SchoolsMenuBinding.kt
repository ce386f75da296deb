/*
 * Binds the schools menu to SchoolsMenuViewModel. A single LiveData, mySchoolsSelected, drives the
 * title text and weight, the onboarding button text and the separator's visibility, and a tap on
 * the button posts the inverse value to mySchoolsToggle. The dirty bits are 0x1 for the LiveData,
 * 0x2 for the view model and 0x4 for the first bind. They are ORed in under the object lock and
 * taken and cleared in one step by executeBindings.
 */
package app.ui.databinding

import android.graphics.Typeface
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.TransitionManager
import app.generated.callback.ClickCallback
import app.schools.menu.SchoolsMenuBindingAdapters
import app.schools.menu.SchoolsMenuViewModel
import com.branelor.meridiantx.BR
import com.branelor.meridiantx.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.alterac.blurkit.BlurLayout

/**
 * The 1 passed to the base is the number of LiveData registrations, matching the single local id 0
 * used below.
 */
class SchoolsMenuBinding private constructor(
    component: DataBindingComponent?, root: View, os: Array<Any?>
) : SchoolsMenuBindingBase(component, root, 1, os[8] as FloatingActionButton , os[0] as BlurLayout, os[4] as ConstraintLayout, os[6] as View, os[3] as MaterialButton, os[7] as RecyclerView, os[2] as AppCompatImageButton, os[1] as TextView, os[5] as TextView), ClickCallback.Listener {

    /**
     * Starts at -1, so every bit counts as pending until init replaces it with 4.
     */
    var dirtyFlags: Long = -1L

    val clickListener: View.OnClickListener

    constructor(component: DataBindingComponent?, root: View)
            : this(component, root, ViewDataBinding.mapBindings(component, root, 9, null, sIdsToViews))

    init {
        this.blurLayout.setTag(null)
        this.onboardingButton.setTag(null)
        this.separatorView.setTag(null)
        this.titleText.setTag(null)
        root.setTag(R.id.dataBinding, this)
        clickListener = ClickCallback(this, 1)
        synchronized(this) {
            // Only the first-bind bit is set, but every mask in executeBindings includes 4, so the
            // first pass still reads the LiveData, writes all views and sets the listener.
            dirtyFlags = 4L
        }
        requestRebind()
    }

    companion object {

        @JvmField
        val sIdsToViews = SparseIntArray()

        init {
            sIdsToViews.put(R.id.cl_schools_menu_fragment, 4)
            sIdsToViews.put(R.id.tv_onboarding_tap, 5)
            sIdsToViews.put(R.id.listSeparator, 6)
            sIdsToViews.put(R.id.rv_schools_menu_fragment, 7)
            sIdsToViews.put(R.id.b_close, 8)
        }
    }

    override fun setViewModel(viewModel: SchoolsMenuViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            // Bit 2 falls inside mask 7, so a new view model re-registers the observer and
            // rewrites every bound view.
            dirtyFlags = dirtyFlags or 2L
        }
        notifyPropertyChanged(BR.viewModel)
        requestRebind()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        setViewModel(variable as SchoolsMenuViewModel?)
        return true
    }

    override fun invalidateAll() {
        synchronized(this) {
            // 7 sets all three bits, forcing a full pass that also reattaches the click listener.
            dirtyFlags = 7L
        }
        requestRebind()
    }

    /**
     * sourceId is not checked, since the only ClickCallback is created with id 1. Example: with
     * mySchoolsSelected true, the tap posts false to mySchoolsToggle; a null view model or a null
     * LiveData makes the tap do nothing.
     */
    override fun handleClick(sourceId: Int, callbackArg_0: View?) {
        val viewModel = this.viewModel

        viewModel?.let {
            val viewModelMySchoolsSelected: LiveData<Boolean>? = it.mySchoolsSelected
            viewModelMySchoolsSelected?.let {
                val flags: Boolean = it.value!!
                (viewModel.mySchoolsToggle.postValue(!flags))
            }
        }
    }

    /**
     * Takes and clears the pending bits under the lock, then computes both texts and the flag
     * before writing any view.
     */
    override fun executeBindings() {
        var dirtyFlags: Long = 0
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }

        var viewModelOnboardingButtonText: String? = null
        var viewModelSetTitleText: String? = null
        var viewModelMySchoolsSelectedGetValue: Boolean = false

        val viewModel = this.viewModel

        if ((dirtyFlags and 7L) != 0L) {
            if ((dirtyFlags and 7L) != 0L) {

                val viewModelMySchoolsSelected: LiveData<Boolean>? = viewModel?.mySchoolsSelected
                updateLiveDataRegistration(0, viewModelMySchoolsSelected)

                // safeUnbox maps a null value to false, so an unset selection shows the
                // all-schools state.
                val flags: Boolean = ViewDataBinding.safeUnbox(viewModelMySchoolsSelected?.value)

                if ((dirtyFlags and 7L) != 0L) {
                    if (flags) {
                        dirtyFlags = dirtyFlags or 0x10L or 0x40L or 0x100L
                    } else {
                        dirtyFlags = dirtyFlags or 8L or 0x20L or 0x80L
                    }
                }

                // Example: with flags true, the button shows see_all_schools and the title shows
                // my_schools_title in bold with the separator visible. With false, they show
                // see_my_schools and schools in normal weight, with the separator gone.
                viewModelOnboardingButtonText = if (flags) onboardingButton.resources.getString(R.string.see_all_schools) else onboardingButton.resources.getString(R.string.see_my_schools)
                viewModelSetTitleText = if (flags) titleText.resources.getString(R.string.my_schools_title) else titleText.resources.getString(R.string.schools)
                viewModelMySchoolsSelectedGetValue = flags
            }
        }

        if ((dirtyFlags and 4L) != 0L) {
            // The listener is set only when bit 4 is present, which means the first pass or a pass
            // after invalidateAll.
            onboardingButton.setOnClickListener(clickListener)
        }
        if ((dirtyFlags and 7L) != 0L) {

            SchoolsMenuBindingAdapters.bindText(onboardingButton, viewModelOnboardingButtonText)
            // Fade the separator in or out along with the visibility change
            TransitionManager.beginDelayedTransition(separatorView.rootView as ViewGroup, Fade(if (viewModelMySchoolsSelectedGetValue) Fade.IN else Fade.OUT))
            separatorView.visibility = if (viewModelMySchoolsSelectedGetValue) View.VISIBLE else View.GONE
            titleText.setTypeface(null, if (viewModelMySchoolsSelectedGetValue) Typeface.BOLD else Typeface.NORMAL)
            SchoolsMenuBindingAdapters.bindText(titleText, viewModelSetTitleText)
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    override fun onFieldChange(localFieldId: Int, observable: Any?, fieldId: Int): Boolean {
        // Only local id 0 is registered; any other id returns false and requests no rebind.
        return when (localFieldId) {
            0 -> {
                onchangeViewModelMySchoolsSelected(observable as LiveData<Boolean>?, fieldId)
            }
            else -> false
        }
    }

    private fun onchangeViewModelMySchoolsSelected(change: LiveData<Boolean>?, fieldId: Int): Boolean {
        // A value change arrives with fieldId 0 and sets bit 0x1, which falls inside mask 7, so
        // the next pass reruns the whole computation.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 1L
            }
            return true
        }
        return false
    }
}
