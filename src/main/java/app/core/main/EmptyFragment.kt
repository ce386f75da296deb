/*
 * Shows the navigation controller's current destination label, or nothing if there is none. The
 * layout root must be a TextView, and findNavController needs the fragment inside a navigation
 * host.
 */
package app.core.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.branelor.meridiantx.R

class EmptyFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        (inflater.inflate(R.layout.empty_fragment, container, false) as TextView).apply {
            text = NavHostFragment.findNavController(this@EmptyFragment).currentDestination?.label
        }
}
