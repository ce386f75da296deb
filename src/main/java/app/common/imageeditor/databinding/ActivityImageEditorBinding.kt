/*
 * Binds the image editor screen. It maps the layout's views by id into typed fields and keeps the
 * crop button row's visibility in step with the view model's isCropping LiveData. Setting the view
 * model marks the binding dirty and requests a rebind. executeBindings then registers the LiveData
 * in slot 0, so later changes reach onFieldChange, which marks it dirty again.
 */
package app.common.imageeditor.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.common.imageeditor.ImageEditViewModel
import com.branelor.meridiantx.BR
import com.branelor.meridiantx.R
import com.google.android.material.textfield.TextInputEditText
import com.theartofdev.edmodo.cropper.CropImageView

/** Hand-written equivalent of the generated binding of layout/activity_image_editor. */
class ActivityImageEditorBinding private constructor(bindingComponent: DataBindingComponent?, root: View, bindings: Array<Any?>) :
    ViewDataBinding(bindingComponent, root, 1) {

    /**
     * mapBindings fills a nine-slot array: the root at 0, the crop row found by its tag at 1, and
     * slots 2 to 8 from viewsWithIds.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) :
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, viewsWithIds))

    /** The apply / cancel crop row: shown only while cropping (viewModel.isCropping). */
    private val cropButtons = bindings[1] as View
    val toolbar = bindings[2] as Toolbar
    val cropImageView = bindings[3] as CropImageView
    val btnCancelCrop = bindings[4] as Button
    val btnApplyCrop = bindings[5] as Button
    val rvImages = bindings[6] as RecyclerView
    val tieAltText = bindings[7] as TextInputEditText
    val btnDoneImages = bindings[8] as Button
    private var viewModel: ImageEditViewModel? = null
    /**
     * Starts true so the first pass binds. It is read and written under the binding's own lock.
     */
    private var dirty = true

    init {
        // Clearing the tags left by mapBindings, then tagging the root, marks these views as
        // handled by this binding.
        root.tag = null
        cropButtons.tag = null
        setRootTag(root)
        invalidateAll()
    }

    fun setViewModel(viewModel: ImageEditViewModel?) {
        this.viewModel = viewModel
        notifyPropertyChanged(BR.viewModel)
        invalidateAll()
    }

    override fun invalidateAll() {
        // Taken under the same lock that hasPendingBindings and executeBindings use.
        synchronized(this) { dirty = true }
        requestRebind()
    }

    override fun hasPendingBindings() = synchronized(this) { dirty }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        // Only the viewModel variable is accepted; returning false tells the caller the id is not
        // handled here.
        if (variableId != BR.viewModel) return false
        setViewModel(variable as ImageEditViewModel?)
        return true
    }

    /**
     * Any observed change marks the binding dirty, and returning true asks the framework to
     * rebind.
     */
    override fun onFieldChange(localFieldId: Int, value: Any?, fieldId: Int): Boolean {
        synchronized(this) { dirty = true }
        return true
    }

    override fun executeBindings() {
        synchronized(this) { dirty = false }
        val isCropping = viewModel?.isCropping
        // Registering in slot 0 replaces any earlier LiveData, so a swapped view model stops
        // feeding the old one; null unregisters.
        updateLiveDataRegistration(0, isCropping)
        // A null view model or a null value hides the row as well as false does.
        cropButtons.visibility = if (isCropping?.value == true) View.VISIBLE else View.GONE
    }

    private companion object {
        /**
         * Ids of the views that get typed fields, each with its slot in the bindings array.
         */
        val viewsWithIds = SparseIntArray().apply {
            put(R.id.toolbar, 2)
            put(R.id.cropImageView, 3)
            put(R.id.btnCancelCrop, 4)
            put(R.id.btnApplyCrop, 5)
            put(R.id.rvImages, 6)
            put(R.id.tieAltText, 7)
            put(R.id.btnDoneImages, 8)
        }
    }
}
