/*
 * Schools menu: binds SchoolsMenuViewModel to the layout and lists the schools of the
 * activity-scoped MainActivityViewModel in a RecyclerView. The close button runs the activity's
 * back handling. A local show function rebuilds the list whenever either the schools list or the
 * my-schools toggle changes, keeping both inputs in one place.
 */
package app.core.main.presentation.menu.schools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.main.viewmodel.MainActivityViewModel
import app.schools.menu.SchoolsMenuViewModel
import app.ui.databinding.SchoolsMenuBinding
import com.branelor.meridiantx.R
import com.schoolapp.organization.data.model.School
import core.base.InjectableFragment

class SchoolMenuFragment : Fragment(), InjectableFragment {

    override lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: SchoolsMenuViewModel by viewModels { viewModelFactory }
    private val mainViewModel: MainActivityViewModel by activityViewModels { viewModelFactory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: SchoolsMenuBinding = DataBindingUtil.inflate(inflater, R.layout.schools_menu, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        binding.bClose.setOnClickListener { requireActivity().onBackPressed() }
        val adapter = SchoolsAdapter()
        binding.rvSchoolsMenuFragment.adapter = adapter
        // With the toggle on, only the school whose id equals the current school's id is kept:
        // schools 3, 7 and 9 with current school 7 give just 7. A toggle that is off or null shows
        // every school, and a null list shows none.
        val show = {
            val all = mainViewModel.schoolsListLive.value.orEmpty().toList()
            adapter.schools = if (viewModel.mySchoolsSelected.value == true) {
                all.filter { it.id == mainViewModel.currentSchool.value.id }
            } else all
        }
        mainViewModel.schoolsListLive.observe(viewLifecycleOwner) { show() }
        viewModel.mySchoolsSelected.observe(viewLifecycleOwner) { show() }
        return binding.root
    }

    /**
     * Each row is a menu_row TextView with the school's name; assigning schools replaces the list
     * and redraws every row.
     */
    private class SchoolsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var schools: List<School> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.menu_row, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = schools[position].name
        }

        override fun getItemCount() = schools.size
    }
}
