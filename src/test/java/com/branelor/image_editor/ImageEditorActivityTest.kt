package com.branelor.image_editor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.common.imageeditor.ImageEdit
import com.branelor.meridiantx.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEditorActivityTest {

    private fun start(extras: Intent.() -> Unit): ImageEditorActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity::class.java).apply(extras)
        return Robolectric.buildActivity(ImageEditorActivity::class.java, intent).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun size(file: File) = file.inputStream().use { BitmapFactory.decodeStream(it) }.let { it.width to it.height }

    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun pickedImageIsCroppedRotatedDescribedAndReturned() {
        val activity = start { putExtra("isMultipleLoad", true) }
        val picked = File(activity.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()

        val image = activity.viewModel.images.value!!.single()
        val saved = image.photoFile!!
        assertEquals(100 to 60, size(saved))

        activity.binding.toolbar.menu.performIdentifierAction(R.id.crop_menu, 0)
        activity.binding.btnApplyCrop.performClick()
        idle()
        assertEquals(80 to 48, size(saved))
        activity.binding.toolbar.menu.performIdentifierAction(R.id.rotate_menu, 0)
        idle()
        assertEquals(48 to 80, size(saved))

        activity.binding.tieAltText.setText("A grey box")
        assertTrue(activity.binding.btnDoneImages.isEnabled)
        activity.binding.btnDoneImages.performClick()
        val returned = shadowOf(activity).resultIntent.getParcelableArrayListExtra<ImageEdit>("images")!!
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("A grey box", returned.single().altText)
    }

    @Test
    fun doneWaitsForEveryAltTextAndDeletingTheLastImageReturnsAnEmptyList() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "given.jpg")
        val images = arrayListOf(
            ImageEdit(Uri.fromFile(file), "described", "", false, 0, file),
            ImageEdit(Uri.fromFile(file), "", "", false, 1, file)
        )
        val activity = start { putExtra("images", images).putExtra("isEditing", true).putExtra("isMultipleLoad", true) }
        idle()
        assertFalse(activity.binding.btnDoneImages.isEnabled)

        activity.onBackPressed()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)

        repeat(2) {
            activity.binding.toolbar.menu.performIdentifierAction(R.id.delete_menu, 0)
            answer(DialogInterface.BUTTON_POSITIVE)
        }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getParcelableArrayListExtra<ImageEdit>("images")!!.isEmpty())
    }

    @Test
    fun cancellingTheFirstPickCloses() {
        val activity = start { putExtra("openCamera", false) }
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
