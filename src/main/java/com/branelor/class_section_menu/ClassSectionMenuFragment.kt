package com.branelor.class_section_menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.common.util.BindingViewHolder
import app.common.util.ClassesViewModel
import app.common.util.databinding.ClassItemBinding
import app.ui.classes.menu.ClassMenuItem
import com.branelor.meridiantx.R
import core.base.InjectableFragment

class ClassSectionMenuFragment : Fragment(), InjectableFragment {

    override lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: ClassesViewModel by viewModels { viewModelFactory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.class_section_menu_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = ClassesAdapter()
        view.findViewById<RecyclerView>(R.id.rv_class_section_menu).adapter = adapter
        viewModel.mappedItems.observe(viewLifecycleOwner) { adapter.items = it.classesMenuList }
    }

    private inner class ClassesAdapter : RecyclerView.Adapter<BindingViewHolder>() {
        var items: List<ClassMenuItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BindingViewHolder(ClassItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
            val item = items[position]
            holder.binding.item = item
            holder.binding.executePendingBindings()
            holder.binding.root.setOnClickListener { viewModel.select(item) }
        }

        override fun getItemCount() = items.size
    }
}
