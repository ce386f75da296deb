/*
 * Holds a ClassItemBinding for a list row and passes it up to BaseViewHolder.
 */
package app.common.util

import app.common.util.databinding.ClassItemBinding
import app.common.adapters.BaseViewHolder

class BindingViewHolder(val binding: ClassItemBinding) : BaseViewHolder(binding)
