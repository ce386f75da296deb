/*
 * Base holder for data-binding items, whose item view is the binding's root.
 */
package app.common.adapters

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
