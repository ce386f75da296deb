/*
 * Tests the image editor activity under Robolectric, with native graphics so that bitmaps have
 * real pixels: picking, cropping, rotating, alt text, deleting and the returned list. The helpers
 * answer the activity's started pick intents with newly written PNG files. They then wait until
 * the crop view holds a new bitmap and return its size, so each step can be checked in pixels both
 * on screen and on disk. Results are read from the shadow activity's result code and intent.
 */
package com.branelor.image_editor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import app.common.imageeditor.ImageEdit
import app.submitassignment.waitUntil
import com.branelor.meridiantx.R
import com.bumptech.glide.Glide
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

    /**
     * Builds the launch intent with the given extras and takes the activity through setup.
     */
    private fun start(extras: Intent.() -> Unit): ImageEditorActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity::class.java).apply(extras)
        return Robolectric.buildActivity(ImageEditorActivity::class.java, intent).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Decodes the file on disk, which checks what the editor wrote rather than what it shows.
     */
    private fun size(file: File) = file.inputStream().use { BitmapFactory.decodeStream(it) }.let { it.width to it.height }

    /**
     * Clicks a button of the latest alert dialog, then idles so its handler runs.
     */
    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    /** Runs [action], then waits until Glide has put the selected image into the crop view. */
    private fun ImageEditorActivity.shows(action: () -> Unit): Pair<Int, Int> {
        action()
        val before = binding.cropImageView.croppedImage
        // The wait compares by identity: it ends when the crop view holds a different bitmap
        // object, even one of the same size.
        waitUntil { binding.cropImageView.croppedImage !== before }
        return binding.cropImageView.croppedImage!!.let { it.width to it.height }
    }

    /**
     * Answers [request] as the gallery does or, when it names where the photo goes, as the camera does. Glide waits
     * until the picked image is saved to its own file, so its load reads the whole file; its request manager is
     * started first, as starting it resumes requests.
     */
    private fun ImageEditorActivity.pick(name: String, width: Int, height: Int, request: Intent) = shows {
        // Camera requests carry EXTRA_OUTPUT. The photo then goes to the pictures directory under
        // that uri's last path segment; otherwise it goes to the cache directory under name.
        val photo = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val picked = photo?.let { File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), it.lastPathSegment!!) } ?: File(cacheDir, name)
        // A blank ARGB_8888 bitmap of the requested size, saved as PNG.
        picked.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Glide.with(this)
        idle()
        Glide.with(this).pauseRequests()
        // A camera result carries no data uri, since the photo is already at EXTRA_OUTPUT; a
        // gallery result carries the file's uri.
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked).takeIf { photo == null }))
        idle()
        Glide.with(this).resumeRequests()
    }

    @Test
    fun theSelectedImageIsShownCroppedRotatedDescribedAndReturned() {
        val activity = start { putExtra("isMultipleLoad", true) }
        // The first started intent is the first pick, answered with a 100x60 image.
        activity.pick("first.png", 100, 60, shadowOf(activity).nextStartedActivityForResult.intent)
        // Requesting another source opens a chooser; its item 1 starts the second pick, answered
        // with a 90x150 image.
        activity.viewModel.requestImageSource(1)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals(90 to 150, activity.pick("photo.png", 90, 150, shadowOf(activity).nextStartedActivityForResult.intent))

        // The files of the two images, in pick order.
        val (first, photo) = activity.viewModel.images.value!!.map { it.photoFile!! }
        fun select(index: Int) = activity.shows { activity.viewModel.selectImage(activity.viewModel.images.value!![index]) }
        fun rotate() {
            activity.binding.toolbar.menu.performIdentifierAction(R.id.rotate_menu, 0)
            idle()
        }
        assertEquals(listOf(100 to 60, 90 to 150), listOf(size(first), size(photo)))
        assertEquals(100 to 60, select(0))

        // Cropping with the default window writes 80x48 to the first file, 100x60 scaled by 0.8 on
        // each side; the second file is untouched.
        activity.binding.toolbar.menu.performIdentifierAction(R.id.crop_menu, 0)
        activity.binding.btnApplyCrop.performClick()
        idle()
        assertEquals(listOf(80 to 48, 90 to 150), listOf(size(first), size(photo)))
        // Rotation swaps width and height only in the selected image's file: 80x48 becomes 48x80.
        rotate()
        assertEquals(listOf(48 to 80, 90 to 150), listOf(size(first), size(photo)))
        // Alt text set while image 0 is selected belongs to image 0, as the returned list shows.
        activity.binding.tieAltText.setText("A grey box")
        assertEquals(90 to 150, select(1))
        rotate()
        assertEquals(listOf(48 to 80, 150 to 90), listOf(size(first), size(photo)))

        // Selected again, each image shows its edited file, and a second rotation builds on the first.
        assertEquals(48 to 80, select(0))
        assertEquals(150 to 90, select(1))
        // A second rotation of image 1 turns its 150x90 file back to 90x150.
        rotate()
        assertEquals(listOf(48 to 80, 90 to 150), listOf(size(first), size(photo)))

        // Done stays disabled until the second image also has alt text.
        assertFalse(activity.binding.btnDoneImages.isEnabled)
        activity.binding.tieAltText.setText("A small box")
        assertTrue(activity.binding.btnDoneImages.isEnabled)
        activity.binding.btnDoneImages.performClick()
        val returned = shadowOf(activity).resultIntent.getParcelableArrayListExtra<ImageEdit>("images")!!
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The returned list keeps pick order, each image with its own alt text.
        assertEquals(listOf("A grey box", "A small box"), returned.map { it.altText })
    }

    @Test
    fun doneWaitsForEveryAltTextAndDeletingTheLastImageReturnsAnEmptyList() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "given.jpg")
        // Both images share one file that is never written; only the first has alt text.
        val images = arrayListOf(
            ImageEdit(Uri.fromFile(file), "described", "", false, 0, file),
            ImageEdit(Uri.fromFile(file), "", "", false, 1, file)
        )
        val activity = start { putExtra("images", images).putExtra("isEditing", true).putExtra("isMultipleLoad", true) }
        idle()
        // One image lacks alt text, so done starts disabled.
        assertFalse(activity.binding.btnDoneImages.isEnabled)

        // Back asks for confirmation, and the negative button keeps the activity open.
        activity.onBackPressed()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)

        // Deleting both images, each confirmed, finishes the activity with RESULT_OK and an empty
        // list.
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
        // With openCamera false the activity starts a pick at once; cancelling that first pick
        // finishes it with RESULT_CANCELED.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
