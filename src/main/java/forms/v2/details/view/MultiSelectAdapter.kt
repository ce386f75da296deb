/*
 * Adapter that shows a RecyclerView list of SelectableOption rows, all in the single layout picked
 * by the viewType passed at construction. Type 1 inflates the option list item, type 3 the
 * selection item, and any other type throws. Binding copies each option's label and selected flag
 * onto the row's singleElementBox checkbox. It also attaches a click listener that holds the
 * holder and the option. Through the holder's adapter property, the listener reads this adapter's
 * viewModel, question and itemClick.
 */
package forms.v2.details.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import forms.v2.details.view.databinding.MultipleOptionListItemBinding
import forms.v2.details.view.databinding.MultipleSelectionItemBinding
import forms.v2.details.view.model.Question
import forms.v2.details.view.model.SelectableOption

class MultiSelectAdapter(
    val viewType: Int,
    val data: MutableList<SelectableOption>,
    val question: Question,
    val viewModel: FormV2DetailsViewModel,
    val itemClick: (SelectableOption) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = data.size

    /**
     * Every position reports the constructor's viewType, so onCreateViewHolder always receives
     * that same value and one adapter never mixes the two layouts.
     */
    override fun getItemViewType(position: Int): Int = viewType

    /**
     * Only 1 and 3 are accepted; any other constructor viewType fails with IllegalStateException
     * as soon as the first row is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        1 -> LayoutInflater.from(parent.context).let {
            OptionViewHolder(
                MultipleOptionListItemBinding.inflate(it, parent, false)
            )
        }

        3 -> LayoutInflater.from(parent.context).let {
            SelectionViewHolder(
                MultipleSelectionItemBinding.inflate(it, parent, false)
            )
        }
        else -> throw IllegalStateException("Illegal view type")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OptionViewHolder) {
            data[position].let { option ->
                holder.binding.viewModel = viewModel
                // A recycled row shows this option's label and selection.
                holder.binding.singleElementBox.text = option.label
                holder.binding.singleElementBox.isChecked = option.selected
                // A new listener is set on each bind, so a recycled row reports clicks for the
                // option it now shows, not the one it held before.
                holder.binding.singleElementBox.setOnClickListener(
                    OptionClickListener(
                        holder,
                        option
                    )
                )
            }
        } else if (holder is SelectionViewHolder) {
            // Same binding as the option branch, for the selection layout; a holder of any other
            // class is left unbound.
            data[position].let { option ->
                holder.binding.viewModel = viewModel
                holder.binding.singleElementBox.text = option.label
                holder.binding.singleElementBox.isChecked = option.selected
                holder.binding.singleElementBox.setOnClickListener(
                    SelectionClickListener(
                        holder,
                        option
                    )
                )
            }
        }
    }

    inner class SelectionViewHolder(val binding: MultipleSelectionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Gives the click listener access to the adapter's viewModel, question and itemClick
         * through the holder alone.
         */
        val adapter: MultiSelectAdapter
            get() = this@MultiSelectAdapter
    }

    inner class OptionViewHolder(val binding: MultipleOptionListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        val adapter: MultiSelectAdapter
            get() = this@MultiSelectAdapter
    }
}
