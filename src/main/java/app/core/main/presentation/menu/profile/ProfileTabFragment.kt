/*
 * Lists the school sections kept by the sectionsManager of the activity-scoped
 * MainActivityViewModel. Its StateFlow is turned into LiveData tied to the view's lifecycle. Each
 * new state clears the container and inflates one menu_row TextView per section, so the rows match
 * the latest list. Tapping a row calls openSection with that section's id.
 */
package app.core.main.presentation.menu.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import app.main.viewmodel.MainActivityViewModel
import com.branelor.meridiantx.R
import core.base.InjectableFragment

class ProfileTabFragment : Fragment(), InjectableFragment {

    override lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: MainActivityViewModel by activityViewModels { viewModelFactory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.profile_tab_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ViewGroup>(R.id.ll_profile_tab_sections)
        viewModel.sectionsManager.state.asLiveData().observe(viewLifecycleOwner) { state ->
            list.removeAllViews()
            state.sections.forEach { section ->
                list.addView((layoutInflater.inflate(R.layout.menu_row, list, false) as TextView).apply {
                    // A section without a name shows its type's constant name, e.g. NEWS.
                    text = section.name ?: section.type.name
                    setOnClickListener { viewModel.sectionsManager.openSection(section.id) }
                })
            }
        }
    }
}
