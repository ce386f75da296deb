// Stands in for CropImageView of ArthurHub's Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper),
// which Maven Central does not serve. Only the members ImageEditorActivity calls: it shows an image from a Uri
// or a Bitmap, lets the user drag out a crop window, rotates, crops to a Bitmap and saves the crop; results
// reach the listeners posted on the main thread, as the library's async tasks do.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.max
import kotlin.math.min

class CropImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    enum class Guidelines { OFF, ON }

    enum class RequestSizeOptions { NONE, RESIZE_INSIDE }

    class CropResult(val bitmap: Bitmap?, val uri: Uri?)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private var bitmap: Bitmap? = null
    /** Crop window in bitmap pixels; null means the whole image. */
    private var cropWindow: Rect? = null
    /**
     * This flag starts false, unlike the library, which shows the crop overlay by default.
     */
    private var overlayShown = false
    private var cropCompleteListener: ((CropImageView, CropResult) -> Unit)? = null
    private var setImageUriCompleteListener: ((CropImageView, Uri?, Exception?) -> Unit)? = null
    private var downX = 0
    private var downY = 0

    var guidelines = Guidelines.ON
        set(value) {
            field = value
            invalidate()
        }

    val isShowCropOverlay: Boolean get() = overlayShown

    /** Showing the overlay starts from the library's initial window: 10% in from each side. */
    fun setShowCropOverlay(show: Boolean) {
        if (show) cropWindow = bitmap?.let { Rect(it.width / 10, it.height / 10, it.width - it.width / 10, it.height - it.height / 10) }
        overlayShown = show
        invalidate()
    }

    val croppedImage: Bitmap?
        get() = bitmap?.let { b -> cropWindow?.let { Bitmap.createBitmap(b, it.left, it.top, it.width(), it.height()) } ?: b }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        cropWindow = null
        invalidate()
    }

    fun setImageUriAsync(uri: Uri?) {
        // This stub decodes on the calling thread, unlike the library, which loads the image on a
        // background task; only the listener call is posted.
        val loaded = runCatching { context.contentResolver.openInputStream(uri!!)!!.use { BitmapFactory.decodeStream(it)!! } }
        loaded.getOrNull()?.let { setImageBitmap(it) }
        mainHandler.post { setImageUriCompleteListener?.invoke(this, uri, loaded.exceptionOrNull() as? Exception) }
    }

    fun setOnSetImageUriCompleteListener(listener: (CropImageView, Uri?, Exception?) -> Unit) {
        setImageUriCompleteListener = listener
    }

    fun setOnCropImageCompleteListener(listener: (CropImageView, CropResult) -> Unit) {
        cropCompleteListener = listener
    }

    fun rotateImage(degrees: Int) {
        bitmap?.let {
            setImageBitmap(Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(degrees.toFloat()) }, true))
        }
    }

    fun getCroppedImageAsync() {
        // Cropping runs on the calling thread here, while the library crops on a background task.
        val cropped = croppedImage ?: return
        mainHandler.post { cropCompleteListener?.invoke(this, CropResult(cropped, null)) }
    }

    fun saveCroppedImageAsync(
        saveUri: Uri,
        saveCompressFormat: Bitmap.CompressFormat,
        saveCompressQuality: Int,
        reqWidth: Int,
        reqHeight: Int,
        options: RequestSizeOptions
    ) {
        var cropped = croppedImage ?: return
        if (options == RequestSizeOptions.RESIZE_INSIDE && (cropped.width > reqWidth || cropped.height > reqHeight)) {
            val scale = min(reqWidth.toFloat() / cropped.width, reqHeight.toFloat() / cropped.height)
            cropped = Bitmap.createScaledBitmap(cropped, max(1, (cropped.width * scale).toInt()), max(1, (cropped.height * scale).toInt()), true)
        }
        val saved = runCatching {
            context.contentResolver.openOutputStream(saveUri)!!.use { cropped.compress(saveCompressFormat, saveCompressQuality, it) }
            saveUri
        }
        // A failed write gives a result whose uri is null and which carries no error, unlike the
        // library's CropResult, which carries the exception.
        mainHandler.post { cropCompleteListener?.invoke(this, CropResult(null, saved.getOrNull())) }
    }

    /** Where the bitmap is drawn: fitted and centred in the view. */
    private fun imageRect(b: Bitmap): RectF {
        val scale = min(width.toFloat() / b.width, height.toFloat() / b.height)
        val left = (width - b.width * scale) / 2
        val top = (height - b.height * scale) / 2
        return RectF(left, top, left + b.width * scale, top + b.height * scale)
    }

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        val image = imageRect(b)
        canvas.drawBitmap(b, null, image, null)
        val window = cropWindow?.takeIf { overlayShown } ?: return
        val scale = image.width() / b.width
        val frame = RectF(image.left + window.left * scale, image.top + window.top * scale, image.left + window.right * scale, image.top + window.bottom * scale)
        canvas.drawRect(frame, paint)
        if (guidelines == Guidelines.ON) for (i in 1..2) {
            canvas.drawLine(frame.left + frame.width() * i / 3, frame.top, frame.left + frame.width() * i / 3, frame.bottom, paint)
            canvas.drawLine(frame.left, frame.top + frame.height() * i / 3, frame.right, frame.top + frame.height() * i / 3, paint)
        }
    }

    /** Dragging across the image draws a new crop window from where the finger went down. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b = bitmap?.takeIf { overlayShown } ?: return false
        val image = imageRect(b)
        val x = ((event.x - image.left) * b.width / image.width()).toInt().coerceIn(0, b.width)
        val y = ((event.y - image.top) * b.height / image.height()).toInt().coerceIn(0, b.height)
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = x
            downY = y
        } else if (x != downX && y != downY) {
            cropWindow = Rect(min(x, downX), min(y, downY), max(x, downX), max(y, downY))
            invalidate()
        }
        return true
    }
}
