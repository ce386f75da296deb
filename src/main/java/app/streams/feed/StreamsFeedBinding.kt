/*
 * Binds a streams feed screen to a StreamsViewModel. It watches four LiveData values (streams,
 * profile, totalPages and resourceValue) and marks whichever one changed as a bit in mDirtyFlags.
 * executeBindings later reads and clears those bits and updates only the affected views. The
 * loading state and the list contents together decide whether the list, the empty view or the
 * waiting-list progress is shown, and the list size compared with the total pages switches app-bar
 * scrolling on or off. Swipe-to-refresh goes through mCallback1 back to the view model's refresh.
 */
package app.streams.feed

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.branelor.core_ui.customviews.WaitListProgress
import com.branelor.meridiantx.BR
import com.branelor.meridiantx.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import app.streams.StreamsViewModel
import app.streams.generated.callback.OnRefreshListener
import com.schoolapp.classes.data.model.entity.Profile
import app.bindings.BindingAdapters
import app.common.resource.Resource
import app.streams.model.StreamUI
import androidx.databinding.DataBindingComponent
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.paging.PagedList

/**
 * Receives the 11-slot array from mapBindings: slots 0–6 are tagged bound views and slots 7–10
 * come from sViewsWithIds, and each slot is cast to the type the base class expects. The 4 matches
 * the four local field ids 0–3 used by onFieldChange and updateLiveDataRegistration.
 */
class StreamsFeedBinding private constructor(
    bindingComponent: DataBindingComponent?, root_: View, bindings: Array<Any?>
) :
    StreamsFeedBaseBinding(
        bindingComponent,
        root_,
        4,
        bindings[7] as AppBarLayout,
        bindings[10] as ConstraintLayout,
        bindings[5] as RecyclerView,
        bindings[3] as SwipeRefreshLayout,
        bindings[9] as TabLayout,
        bindings[2] as MaterialTextView,
        bindings[8] as MaterialTextView,
        bindings[4] as MaterialTextView,
        bindings[6] as WaitListProgress
    ),
    OnRefreshListener.Listener {
    /**
     * Bitmask of pending work, changed under synchronized(this). Bits 1, 2, 4 and 8 mark the
     * streams, profile, totalPages and resourceValue LiveData, 16 marks a new view model and 32 a
     * full rebind; higher bits are only ever set on a local copy inside executeBindings.
     */
    var mDirtyFlags: Long = -1

    val mboundView0: CoordinatorLayout
    val mboundView1: ConstraintLayout

    val mCallback1: SwipeRefreshLayout.OnRefreshListener

    constructor(bindingComponent: DataBindingComponent?, view: View) : this(
        bindingComponent,
        view,
        ViewDataBinding.mapBindings(
            bindingComponent,
            view,
            11,
            null,
            sViewsWithIds
        )
    )

    /**
     * Clears the tags that mapBindings matched on and tags the root with this binding. Setting
     * flag 32 makes the first pass bind everything, including the refresh listener.
     */
    init {

        this.mboundView0 = bindings[0] as CoordinatorLayout
        this.mboundView0.setTag(null)
        this.mboundView1 = bindings[1] as ConstraintLayout
        this.mboundView1.setTag(null)
        this.rvStreams.setTag(null)
        this.swipeGroup.setTag(null)
        this.tvClassName.setTag(null)
        this.viewEmpty.setTag(null)
        this.waitingList.setTag(null)

        root_.setTag(R.id.dataBinding, this)
        // Source id 1 comes back to _internalCallbackOnRefresh, which ignores it because this is
        // the only callback.
        this.mCallback1 = OnRefreshListener(this, 1)
        synchronized(this) {
            mDirtyFlags = 32
        }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 32
        }
        requestRebind()
    }

    /**
     * Only BR.pageViewModel is accepted; other ids return false and change nothing, and a value of
     * another type fails the cast.
     */
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId != BR.pageViewModel) return false
        setPageViewModel(variable as StreamsViewModel?)
        return true
    }

    override fun _internalCallbackOnRefresh(sourceId: Int) {
        pageViewModel?.refresh()
    }

    /**
     * Bit 16 lies in the 0x35, 0x32 and 0x39 masks, so the next pass rereads and re-registers all
     * three groups of LiveData from the new model; a null model leads to null values being bound.
     */
    override fun setPageViewModel(pageViewModel: StreamsViewModel?) {
        this.pageViewModel = pageViewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 16
        }
        notifyPropertyChanged(BR.pageViewModel)
        super.requestRebind()
    }

    /**
     * Maps each observed field id to its dirty bit; unknown ids return false.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> return onChangePageViewModelStreams(
                `object`,
                fieldId
            )
            1 -> return onChangePageViewModelProfile(`object`, fieldId)
            2 -> return onChangePageViewModelTotalPages(`object`, fieldId)
            3 -> return onChangePageViewModelResourceValue(`object`, fieldId)
        }
        return false
    }

    /**
     * Sets bit 1 only for BR._all, the id reported when the whole value changes; any other field
     * id is ignored.
     */
    private fun onChangePageViewModelStreams(
        pageViewModelStreams: Any?,
        fieldId: Int
    ): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        return false
    }

    private fun onChangePageViewModelProfile(
        pageViewModelProfile: Any?,
        fieldId: Int
    ): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            return true
        }
        return false
    }

    private fun onChangePageViewModelTotalPages(
        pageViewModelTotalPages: Any?,
        fieldId: Int
    ): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
        return false
    }

    private fun onChangePageViewModelResourceValue(pageViewModelResourceValue: Any?, fieldId: Int): Boolean {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x8L
            }
            return true
        }
        return false
    }

    /**
     * Works in two stages. The base bits choose which LiveData to read, and reading resourceValue
     * adds derived bits (64/128, 256/512, 1024/2048) that record loading or not; those bits then
     * pick the branches for list emptiness and visibility.
     */
    override fun executeBindings() {
        var pageViewModelStreams:
                LiveData<PagedList<StreamUI>>? = null
        var pageViewModelResourceValue: LiveData<Resource<Any>>? = null
        var nResourceValue: Resource<Any>? = null
        var nResourceValBoolean = false

        var dirtyFlags: Long = 0
        var pageViewModelTotalPages: LiveData<Int>? = null
        var pageViewModelProfile: LiveData<Profile>? = null
        var totalPages: Int = 0
        var streamCount: Int = 0
        var name: String? = null

        var pageViewModelStreamsGetValue: PagedList<StreamUI>? =
            null
        var pageViewModelStreamsGetValueIsEmpty = false
        var pageViewModelStreamsGetValueIsNotEmpty = false
        var pageViewModelValue: Profile? = null
        var isLoadingNotValue = false
        var showingStreamList = false
        var isVisibleViewEmpty = false
        var isVisibleWaitingList = false

        // Snapshots and clears the flags under the lock, so a change that arrives during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }

        val pageViewModel = this.pageViewModel
        // Nothing is recomputed unless one of the six base bits is set.
        if (dirtyFlags and 0x3fL != 0L) {
            // Streams and totalPages feed the scroll-flag rule below; both are registered so that
            // later value changes raise bits 1 and 4.
            if (dirtyFlags and 0x35L != 0L) {
                pageViewModelStreams =
                    pageViewModel?.streams
                pageViewModelTotalPages =
                    pageViewModel?.totalPages
                updateLiveDataRegistration(
                    0, pageViewModelStreams
                )
                updateLiveDataRegistration(2, pageViewModelTotalPages)
                pageViewModelStreamsGetValue =
                    pageViewModelStreams?.value
                val totalPagesValue = pageViewModelTotalPages?.value
                val streams = pageViewModelStreamsGetValue
                // A missing list counts as 0 items, and a null totalPages unboxes to 0.
                streamCount = if (streams != null) streams.size else 0
                totalPages = ViewDataBinding.safeUnbox(totalPagesValue)
            }
            if (dirtyFlags and 0x32L != 0L) {
                pageViewModelProfile = pageViewModel?.profile
                updateLiveDataRegistration(1, pageViewModelProfile)
                pageViewModelValue = pageViewModelProfile?.value
                // A null profile or view model leaves name null, and tvClassName is given that
                // null.
                name = pageViewModelValue?.name
            }
            if (dirtyFlags and 0x39L != 0L) {
                pageViewModelResourceValue = pageViewModel?.resourceValue
                updateLiveDataRegistration(3, pageViewModelResourceValue)
                nResourceValue = pageViewModelResourceValue?.value
                // Only Resource.Loading counts as loading; a null value or any other state does
                // not. Loading adds 2048, 64 and 256, anything else adds 1024, 128 and 512, so the
                // 0xa80 test below matches either way.
                nResourceValBoolean = nResourceValue is Resource.Loading
                dirtyFlags = if (nResourceValBoolean) {
                    (dirtyFlags or 2048)
                } else {
                    (dirtyFlags or 1024)
                }
                isLoadingNotValue = !nResourceValBoolean
                dirtyFlags = if (isLoadingNotValue) {
                    (dirtyFlags or 0x80L or 512)
                } else {
                    (dirtyFlags or 0x40L or 256)
                }
            }
        }

        // the list content is only needed for the branches picked by the loading state
        if (dirtyFlags and 0xa80L != 0L) {
            // This stage also runs on a resourceValue-only change (bit 8 is outside 0x35), which
            // is why the streams LiveData is read again here.
            if (pageViewModel != null) {
                pageViewModelStreams =
                    pageViewModel.streams
            }
            updateLiveDataRegistration(
                0, pageViewModelStreams
            )
            val streamsLiveData = pageViewModelStreams
            if (streamsLiveData != null) {
                pageViewModelStreamsGetValue =
                    streamsLiveData.value
            }
            // A null list leaves isEmpty false, so when not loading it counts as not empty.
            val streams = pageViewModelStreamsGetValue
            if (streams != null) {
                pageViewModelStreamsGetValueIsEmpty =
                    streams.isEmpty()
            }
            // Bit 0x80 is set only when not loading, so isNotEmpty stays false while loading.
            if (dirtyFlags and 0x80L != 0L) {
                pageViewModelStreamsGetValueIsNotEmpty =
                    !pageViewModelStreamsGetValueIsEmpty
            }
        }

        // Example: not loading with 3 items shows only rvStreams, not loading with an empty list
        // shows only viewEmpty, Resource.Loading with an empty list shows only waitingList, and
        // loading with items hides all three.
        if (dirtyFlags and 0x39L != 0L) {
            showingStreamList = if (isLoadingNotValue) {
                pageViewModelStreamsGetValueIsNotEmpty
            } else {
                false
            }
            isVisibleViewEmpty = if (isLoadingNotValue) {
                pageViewModelStreamsGetValueIsEmpty
            } else {
                false
            }
            isVisibleWaitingList = if (nResourceValBoolean) {
                pageViewModelStreamsGetValueIsEmpty
            } else {
                false
            }
        }

        // Example: 12 items with totalPages 3 gives 12 > 4, so the app bar scrolls; 4 items with
        // the same total gives 0 and it stays fixed. The cast throws if mboundView1's params are
        // not AppBarLayout.LayoutParams.
        if (dirtyFlags and 0x35L != 0L) {
            val constraintLayout: ViewGroup = this.mboundView1
            val layoutParams = constraintLayout.layoutParams as AppBarLayout.LayoutParams
            // 5 = scroll | enterAlways, only while the list holds more than the total pages + 1
            if (streamCount > totalPages + 1) {
                layoutParams.scrollFlags = 0
                layoutParams.scrollFlags = 5
            } else {
                layoutParams.scrollFlags = 0
                layoutParams.scrollFlags = 0
            }
            // Reassigning the params makes the view apply the changed flags.
            constraintLayout.layoutParams = layoutParams
        }

        if (dirtyFlags and 0x39L != 0L) {
            BindingAdapters.setVisible(this.rvStreams, showingStreamList)
            BindingAdapters.setVisible(this.viewEmpty, isVisibleViewEmpty)
            BindingAdapters.setVisible(this.waitingList, isVisibleWaitingList)
        }

        // Bit 32 comes only from construction and invalidateAll, so the refresh listener is
        // attached on those passes only.
        if (dirtyFlags and 32 != 0L) {
            BindingAdapters.setOnRefresh(this.swipeGroup, this.mCallback1)
        }

        if (dirtyFlags and 0x32L != 0L) {
            TextViewBindingAdapter.setText(this.tvClassName, name)
        }
    }

    companion object {
        /**
         * Maps layout ids of views that have no binding expressions to slots 7–10 of the
         * mapBindings array, which the constructor casts to the app bar, title, tabs and
         * container.
         */
        val sViewsWithIds: SparseIntArray = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.appBarLayout, 7)
            sViewsWithIds.put(R.id.tv_title, 8)
            sViewsWithIds.put(R.id.tabLayout_stream, 9)
            sViewsWithIds.put(R.id.cl_streams_container, 10)
        }
    }
}
