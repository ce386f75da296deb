/*
 * Shows the streams from StreamsViewModel as a paged list. onCreateView inflates the data-bound
 * layout, hands it the view model, and submits every paged list the view model emits to
 * StreamsAdapter. The resource state is watched only to end pull-to-refresh. Both observers use
 * the view's lifecycle, so they stop with the view.
 */
package app.core.main.streams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.common.resource.Resource
import app.streams.StreamsViewModel
import app.streams.feed.StreamsFeedBaseBinding
import app.streams.model.StreamUI
import com.branelor.meridiantx.R
import core.base.InjectableFragment

/** The streams feed of the current class. */
class StreamsFragment : Fragment(), InjectableFragment {

    override lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: StreamsViewModel by viewModels { viewModelFactory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<StreamsFeedBaseBinding>(inflater, R.layout.streams_feed, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setPageViewModel(viewModel)
        val adapter = StreamsAdapter()
        binding.rvStreams.adapter = adapter
        viewModel.streams.observe(viewLifecycleOwner) {
            // submitList diffs the new paged list against the shown one off the main thread, using
            // the callback below, so only changed rows are rebound.
            adapter.submitList(it)
        }
        // The swipe indicator stops once the reload has an answer.
        viewModel.resourceValue.observe(viewLifecycleOwner) {
            if (it !is Resource.Loading) binding.swipeGroup.isRefreshing = false
        }
        return binding.root
    }

    private class StreamsAdapter : PagedListAdapter<StreamUI, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<StreamUI>() {
        /**
         * Rows are matched by id; a matched row is rebound only when equals reports a difference.
         */
        override fun areItemsTheSame(oldItem: StreamUI, newItem: StreamUI) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: StreamUI, newItem: StreamUI) = oldItem == newItem
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        ) {}

        // getItem returns null for a placeholder that is not loaded yet, which leaves both lines
        // empty. The second line joins first and last name with a space, e.g. "A" and "B" give "A
        // B".
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val stream = getItem(position)
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = stream?.title
            holder.itemView.findViewById<TextView>(android.R.id.text2).text =
                stream?.author?.let { "${it.firstName} ${it.lastName}" }
        }
    }
}
