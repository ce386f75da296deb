/*
 * Abstract data binding of the streams feed: five views are kept as public fields, while the app
 * bar, container, tabs and title are taken by the constructor but not stored. The page view model
 * lives in a public field, and setPageViewModel is left for a subclass to implement.
 */
package app.streams.feed

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.streams.StreamsViewModel
import com.branelor.core_ui.customviews.WaitListProgress
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView

abstract class StreamsFeedBaseBinding(
    bindingComponent: DataBindingComponent?,
    root: View,
    localFieldCount: Int,
    appBarLayout: AppBarLayout,
    clStreamsContainer: ConstraintLayout,
    @JvmField val rvStreams: RecyclerView,
    @JvmField val swipeGroup: SwipeRefreshLayout,
    tabLayoutStream: TabLayout,
    @JvmField val tvClassName: MaterialTextView,
    tvTitle: MaterialTextView,
    @JvmField val viewEmpty: MaterialTextView,
    @JvmField val waitingList: WaitListProgress
) : ViewDataBinding(bindingComponent, root, localFieldCount) {

    @JvmField
    var pageViewModel: StreamsViewModel? = null

    abstract fun setPageViewModel(pageViewModel: StreamsViewModel?)
}
