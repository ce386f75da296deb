/*
 * Click listener that only dismisses its dialog; it serves as the delete dialog's No button.
 */
package com.branelor.image_editor

import android.content.DialogInterface

object DeleteDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
