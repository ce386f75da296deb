package app.common.adapters

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/** A view holder for a row with a data binding. */
open class BaseViewHolder(binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
