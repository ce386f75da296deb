/*
 * Click listener that only dismisses its dialog; it serves as the exit dialog's No button.
 */
package com.branelor.image_editor

import android.content.DialogInterface

object ExitDialogDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
