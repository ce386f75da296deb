/*
 * Holds the image editor's state as LiveData, most of it as mutable and read-only pairs.
 * selectImage keeps the selection flags, the selected position, the current image and the shown
 * image in step. The thumbnail adapter drives selectImage and requestImageSource. isCropping feeds
 * the crop button row's visibility in the editor binding.
 */
package app.common.imageeditor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel

class ImageEditViewModel : BaseViewModel() {

    val mutableImages = MutableLiveData<ArrayList<ImageEdit>>()
    val images: LiveData<ArrayList<ImageEdit>> = mutableImages

    val mutableIsMultipleLoad = MutableLiveData<Boolean>()
    val isMultipleLoad: LiveData<Boolean> = mutableIsMultipleLoad

    val mutableIsEditing = MutableLiveData<Boolean>()
    val isEditing: LiveData<Boolean> = mutableIsEditing

    private val mutableImageToShow = MutableLiveData<ImageEdit?>()
    val imageToShow: LiveData<ImageEdit?> = mutableImageToShow

    /** The thumbnail position that asked for a new image. */
    private val mutableImageSourceRequest = MutableLiveData<Int>()
    val imageSourceRequest: LiveData<Int> = mutableImageSourceRequest

    val mutableHasImages = MutableLiveData<Boolean>()
    val hasImages: LiveData<Boolean> = mutableHasImages

    /**
     * Starts false, so the crop button row starts hidden.
     */
    private val mutableIsCropping = MutableLiveData(false)
    val isCropping: LiveData<Boolean> = mutableIsCropping

    val mutableCurrentPositionSelected = MutableLiveData<Int>()
    val currentPositionSelected: LiveData<Int> = mutableCurrentPositionSelected

    val mutableCurrentImage = MutableLiveData<ImageEdit>()
    val currentImage: LiveData<ImageEdit> = mutableCurrentImage

    /** Makes [image] the only selected and the current one; it is announced to show only when it changes. */
    fun selectImage(image: ImageEdit?) {
        // Matching is by identity, not equality, so a null image clears every flag.
        mutableImages.value?.forEach { it.selected = it === image }
        // An image not in the list (-1) leaves the selected position unchanged.
        mutableImages.value?.indexOfFirst { it === image }?.takeIf { it >= 0 }?.let { mutableCurrentPositionSelected.value = it }
        // A null image keeps the previous current image.
        image?.let { mutableCurrentImage.value = it }
        if (mutableImageToShow.value !== image) mutableImageToShow.value = image
    }

    fun setCropping(cropping: Boolean) {
        mutableIsCropping.value = cropping
    }

    /**
     * Called with an empty thumbnail's position when that thumbnail is tapped.
     */
    fun requestImageSource(position: Int) {
        mutableImageSourceRequest.value = position
    }
}
