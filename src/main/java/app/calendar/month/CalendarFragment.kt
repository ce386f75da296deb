/*
 * Shows a scrolling list of months, fed from CalendarViewModel's months LiveData.
 */
package app.calendar.month

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.branelor.meridiantx.R
import core.base.InjectableFragment

class CalendarFragment : Fragment(R.layout.calendar_fragment), InjectableFragment {

    /**
     * Must be set by the injector before viewModel is first read, because the lazy viewModels
     * delegate asks it for the factory.
     */
    override lateinit var viewModelFactory: ViewModelProvider.Factory

    val viewModel: CalendarViewModel by viewModels { viewModelFactory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = CalendarMonthAdapter(viewModel)
        view.findViewById<RecyclerView>(R.id.rv_calendar).adapter = adapter
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, even though
        // the fragment itself may live on.
        viewModel.months.observe(viewLifecycleOwner) { adapter.submitList(it) }
    }
}
