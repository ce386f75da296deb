package app.common.util

import app.common.util.databinding.ClassItemBinding
import app.core.adapter.BaseViewHolder

/**
 * Exposes the typed binding so adapters can reach the class item's views directly.
 */
class BindingViewHolder(val binding: ClassItemBinding) : BaseViewHolder(binding)
