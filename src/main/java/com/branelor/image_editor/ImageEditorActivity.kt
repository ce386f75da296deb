/*
 * Lets the user gather images from the camera or the document picker, crop and rotate them, and
 * give each alt text before returning the list in the "images" extra. The image list, current
 * position, current image and cropping flag live in ImageEditViewModel. initViews wires LiveData
 * observers and view listeners that read and write that state. A picked image goes through
 * onActivityResult into the CropImageView, where the set-image listener appends it. The
 * crop-complete listener then saves each cropped or rotated bitmap into the file held in
 * photoFile. That field is shared state, so it must name the shown image's file before any crop or
 * rotate is saved.
 */
package com.branelor.image_editor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.system.ErrnoException
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import app.common.base.BaseActivity
import app.common.imageeditor.ImageEdit
import app.common.imageeditor.ImageEditViewModel
import app.common.imageeditor.ImageEditorAdapter
import app.common.imageeditor.ImageSourceDialog
import app.common.imageeditor.databinding.ActivityImageEditorBinding
import app.common.util.orFalse
import app.common.util.orZero
import com.branelor.meridiantx.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream

class ImageEditorActivity :
    BaseActivity<ActivityImageEditorBinding>() {

    /**
     * Content URI kept while the storage permission request is pending; onRequestPermissionsResult
     * loads it once permission is granted.
     */
    private lateinit var mCropImageUri: Uri
    /**
     * Read from the openCamera extra; it picks camera or document picker for the picker opened
     * automatically when the screen is not in editing mode.
     */
    private var isOpenCamera: Boolean = false
    /**
     * File that the next cropped or rotated bitmap is saved to. It is set by createImageIntent, by
     * the copy in onActivityResult and by showImageDetails, and it is bound into each new
     * ImageEdit.
     */
    private lateinit var photoFile: File
    private lateinit var imageEditorAdapter: ImageEditorAdapter
    /**
     * Passed to every ImageEditorAdapter built in the images observer; defaults to 4 when the
     * extra is absent.
     */
    private var maxThumbnailPositions: Int = 0

    override val layoutRes: Int
        get() = R.layout.activity_image_editor

    override fun initBinding() {
        binding.setViewModel(viewModel)
    }

    override fun initViews() {
        val extras: Bundle? = intent.extras

        // Every extra has a default (false, an empty list or 4), so starting the screen with no
        // extras opens a picker over an empty list.
        isOpenCamera = extras?.getBoolean("openCamera").orFalse()
        viewModel.mutableImages.value = extras?.getParcelableArrayList("images") ?: ArrayList()
        viewModel.mutableIsMultipleLoad.value = extras?.getBoolean("isMultipleLoad", false).orFalse()
        viewModel.mutableIsEditing.value = extras?.getBoolean("isEditing", false).orFalse()
        maxThumbnailPositions = extras?.getInt("maxThumbnailPositions", 4) ?: 4


        // When not editing, a picker opens as soon as this observer fires. Every launch uses
        // request code 200, and onActivityResult tells results apart only by resultCode and the
        // returned data.
        viewModel.isEditing.observe(
            this,
            Observer { isEditing ->
                if (!isEditing) {
                    startActivityForResult(createImageIntent(isOpenCamera), 200)
                }
            }
        )
        // In single-image mode the thumbnail strip and the delete action are hidden; otherwise
        // only the Done state is refreshed.
        viewModel.isMultipleLoad.observe(
            this,
            Observer { isMultipleLoad ->
                if (isMultipleLoad)
                    updateDoneButton()
                else {
                    binding.rvImages.visibility = View.INVISIBLE
                    binding.toolbar.menu.findItem(R.id.delete_menu).isVisible = false
                }
            }
        )

        viewModel.imageToShow.observe(
            this,
            Observer { image ->
                showImageDetails(image)
            }
        )

        // Each request shows a dialog where the user chooses gallery or camera for the next image;
        // both choices launch through createImageIntent.
        viewModel.imageSourceRequest.observe(
            this,
            Observer { index ->


                ImageSourceDialog().apply {
                    onGallerySelected = {
                        this@ImageEditorActivity.startActivityForResult(createImageIntent(false), 200)
                    }
                    onCameraSelected =
                        {
                            this@ImageEditorActivity.startActivityForResult(createImageIntent(true), 200)
                        }
                }.show(supportFragmentManager, ImageSourceDialog::class.simpleName)

            }
        )

        // Each list emission builds a fresh adapter. When the crop view cannot yet produce a
        // cropped image, the first image is selected so something is shown.
        viewModel.images.observe(this, Observer { images ->
            images as ArrayList<ImageEdit>

            if (binding.cropImageView.croppedImage == null) {
                val nonEmptyImages = viewModel.images.value.takeUnless { it.isNullOrEmpty() }

                nonEmptyImages?.first()?.let {
                    viewModel.selectImage(it)
                }
            }
            imageEditorAdapter =
                ImageEditorAdapter(images, viewModel, maxThumbnailPositions)
            binding.rvImages.adapter = imageEditorAdapter
            updateDoneButton()
        })

        // A false value means the last image was deleted, so the screen finishes with RESULT_OK
        // and the now-empty list.
        viewModel.hasImages.observe(
            this,
            Observer { hasImages ->
                if (hasImages) {
                    updateDoneButton()
                    val itemInfo = viewModel.images.value
                    showImageDetails(itemInfo?.firstOrNull())
                } else {
                    val data = Intent()
                    data.putExtra("images", viewModel.images.value)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        )

        // While the crop overlay is up, delete, crop and rotate are disabled, so neither the list
        // nor the shown bitmap can change under a pending crop.
        viewModel.isCropping.observe(
            this,
            Observer { isCropping ->
                if (isCropping) {
                    binding.toolbar.menu.findItem(R.id.delete_menu).isEnabled = false
                    binding.toolbar.menu.findItem(R.id.crop_menu).isEnabled = false
                    binding.toolbar.menu.findItem(R.id.rotate_menu).isEnabled = false
                } else {
                    binding.toolbar.menu.findItem(R.id.delete_menu).isEnabled = true
                    binding.toolbar.menu.findItem(R.id.crop_menu).isEnabled = true
                    binding.toolbar.menu.findItem(R.id.rotate_menu).isEnabled = true
                }
            }
        )

        // Every branch falls through to true, marking any menu click as handled.
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.delete_menu -> {
                    val builder = MaterialAlertDialogBuilder(this)
                    builder.setMessage(resources.getString(R.string.delete_image_text))
                    builder.setTitle(resources.getString(R.string.delete_image_title))
                    builder.setNegativeButton(
                        R.string.no,
                        DeleteDialogDismissListener
                    )
                    builder.setPositiveButton(
                        R.string.yes,
                        DialogInterface.OnClickListener { _, _ ->
                            val position = viewModel.currentPositionSelected.value ?: 0
                            if (viewModel.mutableImages.value?.isNotEmpty().orFalse()) {
                                viewModel.mutableImages.value?.removeAt(position)
                                // Setting the list again makes LiveData notify observers of
                                // mutableImages about the removal.
                                viewModel.mutableImages.value = viewModel.images.value
                            }
                            // Select the first remaining image, or report that none are left
                            if (viewModel.mutableImages.value?.isNotEmpty().orFalse()) {
                                // Moves the selection flag to the first image and records it as
                                // current, so the alt-text watcher, which matches on the selected
                                // flag, edits that image.
                                viewModel.mutableImages.value?.find { image -> image.selected }?.selected = false
                                viewModel.mutableImages.value?.get(0)?.selected = true
                                viewModel.mutableCurrentPositionSelected.value = 0
                                viewModel.mutableCurrentImage.value = viewModel.mutableImages.value?.get(0)
                                viewModel.mutableImages.value = viewModel.images.value
                                // A true value makes the hasImages observer refresh Done and show
                                // the first image's details.
                                viewModel.mutableHasImages.value = true
                            } else {
                                viewModel.mutableHasImages.value = false
                            }
                        })
                    builder.show()
                }
                R.id.crop_menu -> {
                    // Ignored while the overlay is already showing, so repeated taps do not reset
                    // the crop state.
                    if (!binding.cropImageView.isShowCropOverlay) {
                        viewModel.setCropping(true)
                        binding.cropImageView.setShowCropOverlay(true)
                        binding.cropImageView.guidelines = CropImageView.Guidelines.ON
                    }
                }
                R.id.rotate_menu -> {
                    // Turns the shown bitmap a quarter turn counterclockwise, then asks for the
                    // cropped bitmap so the completion listener saves the rotated result to
                    // photoFile.
                    binding.cropImageView.rotateImage(-90)
                    binding.cropImageView.getCroppedImageAsync()
                }
            }
            true
        }

        binding.btnApplyCrop.setOnClickListener {
            // Acts only while cropping; getCroppedImageAsync hands the overlay's region to the
            // completion listener, which writes it to file.
            if (binding.cropImageView.isShowCropOverlay) {
                viewModel.setCropping(false)
                binding.cropImageView.setShowCropOverlay(false)
                binding.cropImageView.getCroppedImageAsync()
            }
        }
        binding.btnCancelCrop.setOnClickListener {
            // Hides the overlay without asking for a crop, leaving the shown bitmap and its file
            // unchanged.
            viewModel.setCropping(false)
            binding.cropImageView.setShowCropOverlay(false)
            binding.cropImageView.guidelines = CropImageView.Guidelines.OFF
        }

        // Runs twice per edit. First it gets the bitmap from getCroppedImageAsync, which is shown
        // and saved to photoFile. Then it gets the file URI from saveCroppedImageAsync and
        // reselects the current image so it reloads from the rewritten file.
        binding.cropImageView.setOnCropImageCompleteListener { _, result ->
            if (result.bitmap != null) {
                binding.cropImageView.setImageBitmap(result.bitmap)
                // Results wider than 750 are scaled to fit inside 750 by 1000 while keeping their
                // shape; a 1500 by 1200 crop scales by min(750/1500, 1000/1200) = 0.5 to 750 by
                // 600. Narrower results keep their own size. Both save as JPEG at quality 85.
                if ((result.bitmap as Bitmap).width > 750) {
                    binding.cropImageView.saveCroppedImageAsync(
                        Uri.fromFile(photoFile),
                        Bitmap.CompressFormat.JPEG,
                        85,
                        750,
                        1000,
                        CropImageView.RequestSizeOptions.RESIZE_INSIDE
                    )
                } else {
                    binding.cropImageView.saveCroppedImageAsync(
                        Uri.fromFile(photoFile),
                        Bitmap.CompressFormat.JPEG,
                        85,
                        0,
                        0,
                        CropImageView.RequestSizeOptions.NONE
                    )
                }
            }
            if (result.uri != null) {
                val index = viewModel.currentPositionSelected.value
                // When no position is recorded, nothing is reselected.
                index?.let { viewModel.selectImage(viewModel.mutableImages.value?.get(it)) }
            }
        }

        // Fires once the crop view has loaded a picked image. Requesting the cropped bitmap makes
        // the completion listener save it into photoFile. The image is then appended with its
        // index set to the old list size, so it is 3 when three images were present, and selected
        // as the last position.
        binding.cropImageView.setOnSetImageUriCompleteListener { _, uri, _ ->
            binding.cropImageView.getCroppedImageAsync()
            val newImage =
                ImageEdit(uri, "", "", false, index = -1, photoFile = photoFile)
            newImage.index = viewModel.mutableImages.value?.size ?: 0

            viewModel.mutableImages.value?.add(newImage)
            viewModel.mutableCurrentPositionSelected.value = viewModel.mutableImages.value?.let { it.size - 1 }

            viewModel.selectImage(newImage)
            updateDoneButton()
        }

        // The toolbar's navigation button asks before leaving, the same as Back.
        binding.toolbar.setNavigationOnClickListener {
            showExitDialog()
        }

        // Done returns whatever list the view model holds; updateDoneButton keeps it disabled
        // until every image has alt text.
        binding.btnDoneImages.setOnClickListener {
            val data = Intent()
            data.putExtra("images", viewModel.images.value)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        binding.tieAltText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Writes the text to the image that shares the current image's id and is flagged
                // selected. If none matches, the text is dropped, yet the list is still sent to
                // observers again.
                viewModel.mutableImages.value?.find { it.imageId() == viewModel.mutableCurrentImage.value?.imageId() && it.selected }
                    ?.altText = s.toString()
                viewModel.mutableImages.value = viewModel.images.value
            }
        })

        binding.tieAltText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.tieAltText.clearFocus()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    binding.tieAltText.windowToken, 0
                )
                // Moves on to the next image by index; with three images, NEXT on index 2 gives 3,
                // which fails the size check and keeps the current image.
                val nextIndex = viewModel.currentImage.value?.index?.plus(1)
                nextIndex?.takeIf { it < viewModel.images.value?.size.orZero() }?.let {
                    viewModel.selectImage(viewModel.images.value?.get(nextIndex))
                }
                // Returning true consumes NEXT after the keyboard is hidden; other actions return
                // false and keep their default handling.
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * Shows an image in the crop view and its alt text in the field, and makes the image's file
     * the save target.
     */
    private fun showImageDetails(imageItem: ImageEdit?) {
        // The image's own file is loaded with no cached decode, so an image rewritten on disk after
        // a crop or rotation is shown as it now is rather than served stale.
        Glide.with(this).asBitmap().load(imageItem?.photoFile ?: imageItem?.imageSource)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // Only a loaded bitmap is shown; onLoadCleared does nothing, so the crop view
                    // keeps its last bitmap.
                    binding.cropImageView.setImageBitmap(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        // setText fires the alt-text watcher, which writes the same text back to the selected
        // image and sends the list to observers again.
        binding.tieAltText.setText(SpannableStringBuilder(imageItem?.altText))
        // Crop and rotate save to the shown image's own file.
        imageItem?.photoFile?.let { photoFile = it }
    }

    /**
     * Builds the intent for the next image. The camera branch also replaces photoFile as a side
     * effect, so that field must not change again before the camera result arrives.
     */
    private fun createImageIntent(
        fromCamera: Boolean
    ): Intent {
        return if (fromCamera) {
            // A timestamped name gives each capture its own file in the app's pictures directory.
            photoFile = createImageFile("photo" + System.currentTimeMillis() + ".jpg")
            val providerUri = FileProvider.getUriForFile(
                this,
                "com.example.fileprovider",
                photoFile
            )

            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri)
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // The camera app writes through the content URI, so every activity that can handle the
            // capture intent is granted read and write access to it.
            val cameraActivities =
                packageManager.queryIntentActivities(
                    captureIntent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
            val listCameraPackages = cameraActivities.map { it.activityInfo.packageName }

            listCameraPackages.forEach { packageName ->
                grantUriPermission(
                    packageName,
                    providerUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            captureIntent
        } else {
            // The document picker is limited to image types and wrapped in a chooser that carries
            // a title.
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                type = "image/*"
            }.let { android.content.Intent.createChooser(it, resources.getString(R.string.intent_dialog_title)) }
        }
    }

    /**
     * Enabled only when every image has non-empty alt text. A null list disables it, while an
     * empty list enables it because all is true over no elements.
     */
    private fun updateDoneButton() {
        binding.btnDoneImages.isEnabled =
            viewModel.images.value?.all { it.altText.isNotEmpty() } ?: false
    }

    /**
     * Returns a file in the app's external pictures directory, creating the directory if absent. A
     * failed mkdirs is only logged, and the file itself is not created here.
     */
    private fun createImageFile(fileName: String): File {
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        if (storageDir != null) {
            if (!storageDir.exists() && !storageDir.mkdirs()) {
                Log.wtf("Main", "failed to create directory")
            }
        }
        return File(storageDir?.path + File.separator + fileName)
    }

    /**
     * Yes ends the screen with RESULT_CANCELED and an empty intent, so the caller gets no images;
     * No only closes the dialog.
     */
    private fun showExitDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setMessage(resources.getString(R.string.exit_message))
        builder.setTitle(resources.getString(R.string.cancel_exit))
        builder.setNegativeButton(
            R.string.no,
            ExitDialogDismissListener
        )
        builder.setPositiveButton(
            R.string.yes,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                setResult(Activity.RESULT_CANCELED, android.content.Intent())
                finish()
            })

        builder.show()
    }

    /**
     * Handles results from both pickers by resultCode alone, whichever request started them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            var requestingPermission = false
            if (data != null) {
                var imageUri = data.data
                // A missing data URI or a capture action means the camera wrote to photoFile, so
                // its FileProvider URI replaces the returned one.
                val isCamera = (imageUri == null ||
                        data.action != null && data.action == MediaStore.ACTION_IMAGE_CAPTURE)
                if (isCamera) {
                    imageUri = FileProvider.getUriForFile(
                        this, "com.example.fileprovider",
                        photoFile
                    )
                }
                // Without read permission, the URI is opened once as a probe. Only a
                // FileNotFoundException caused by an ErrnoException counts as needing permission.
                // In that case the URI is kept, a request is made, and loading finishes in
                // onRequestPermissionsResult.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestingPermission = try {
                        contentResolver.openInputStream(imageUri!!)?.close()
                        false
                    } catch (ex: FileNotFoundException) {
                        (ex.cause is ErrnoException)
                    } catch (ex: Exception) {
                        false
                    }

                    if (requestingPermission) {
                        if (imageUri != null) {
                            mCropImageUri = imageUri
                        }
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            0
                        )
                    }
                }
                if (!requestingPermission) {
                    if (imageUri != null) {
                        // Copy the picked image into a new file owned by the app
                        val pfd: ParcelFileDescriptor? =
                            contentResolver.openFileDescriptor(imageUri, "r")
                        val fd = pfd?.fileDescriptor
                        val inputStream = FileInputStream(fd)
                        val file = createImageFile("photo" + System.currentTimeMillis() + ".jpg")
                        val fos = FileOutputStream(file.absolutePath)
                        // The nested use calls close the output stream, the input stream and the
                        // descriptor in turn, even if copyTo throws.
                        pfd.use { inputStream.use { fos.use { inputStream.copyTo(fos) } } }
                        // Later crops save into this copy, while the crop view below loads the
                        // picked URI itself.
                        photoFile = file
                    }
                    binding.cropImageView.setImageUriAsync(imageUri)
                }
            } else {
                // No result intent means the camera wrote straight to photoFile, so that file is
                // loaded.
                binding.cropImageView.setImageUriAsync(Uri.fromFile(photoFile))
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling a picker closes the editor only when there are no images to edit;
            // otherwise the existing list stays.
            if ((viewModel.images.value ?: ArrayList()).isEmpty()) {
                setResult(Activity.RESULT_CANCELED, android.content.Intent())
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked, since only one permission is requested; a denial shows
        // a toast and leaves the image unloaded.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            binding.cropImageView.setImageUriAsync(mCropImageUri)
        } else {
            Toast.makeText(
                this,
                resources.getString(R.string.permissions_not_granted),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Back asks for confirmation instead of finishing directly.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * viewModels creates the view model lazily on first access, so initBinding and initViews can
     * use it despite this late declaration, and the instance survives configuration changes.
     */
    val viewModel: ImageEditViewModel by viewModels { viewModelFactory }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
