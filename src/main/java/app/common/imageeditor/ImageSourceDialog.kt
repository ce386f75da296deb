/*
 * Asks whether to pick an image from the gallery or take one with the camera, then calls the
 * matching callback.
 */
package app.common.imageeditor

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.branelor.meridiantx.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ImageSourceDialog : DialogFragment() {

    /**
     * These default to no-ops and are plain fields, so a recreated dialog loses them until they
     * are set again.
     */
    var onGallerySelected: () -> Unit = {}
    var onCameraSelected: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.image_source_title)
            .setItems(arrayOf(getString(R.string.image_source_gallery), getString(R.string.image_source_camera))) { _, which ->
                if (which == 0) onGallerySelected() else onCameraSelected()
            }
            .create()
}
