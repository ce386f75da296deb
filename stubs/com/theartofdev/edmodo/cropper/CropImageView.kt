// Stands in for CropImageView of ArthurHub's Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper),
// which Maven Central does not serve. A small working replacement with only the members ImageEditorActivity
// calls: it shows an image loaded from a Uri (or a Bitmap), draws a crop window the user drags (with optional
// guidelines), rotates, crops to a Bitmap and saves the crop as a JPEG; results reach the two listeners
// posted on the main thread, as the library's async tasks do. Simplification: rotating resets the window.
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
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    enum class Guidelines { OFF, ON }

    enum class RequestSizeOptions { NONE, RESIZE_INSIDE }

    class CropResult(val bitmap: Bitmap?, val uri: Uri?)

    fun interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView, result: CropResult)
    }

    fun interface OnSetImageUriCompleteListener {
        fun onSetImageUriComplete(view: CropImageView, uri: Uri?, error: Exception?)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * resources.displayMetrics.density }
    private var bitmap: Bitmap? = null
    /** Crop window in bitmap pixels; null means the whole image. */
    private var cropWindow: Rect? = null
    private var overlayShown = false
    private var cropCompleteListener: OnCropImageCompleteListener? = null
    private var setImageUriCompleteListener: OnSetImageUriCompleteListener? = null
    private var draggedEdges = 0
    private var lastX = 0f
    private var lastY = 0f

    var guidelines: Guidelines = Guidelines.ON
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
        val loaded = runCatching { context.contentResolver.openInputStream(uri!!)!!.use { BitmapFactory.decodeStream(it)!! } }
        loaded.getOrNull()?.let { setImageBitmap(it) }
        mainHandler.post { setImageUriCompleteListener?.onSetImageUriComplete(this, uri, loaded.exceptionOrNull() as? Exception) }
    }

    fun setOnSetImageUriCompleteListener(listener: OnSetImageUriCompleteListener?) {
        setImageUriCompleteListener = listener
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener?) {
        cropCompleteListener = listener
    }

    fun rotateImage(degrees: Int) {
        bitmap?.let {
            setImageBitmap(Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(degrees.toFloat()) }, true))
        }
    }

    fun getCroppedImageAsync() {
        val cropped = croppedImage ?: return
        mainHandler.post { cropCompleteListener?.onCropImageComplete(this, CropResult(cropped, null)) }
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
        mainHandler.post { cropCompleteListener?.onCropImageComplete(this, CropResult(null, saved.getOrNull())) }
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
        paint.style = Paint.Style.FILL
        paint.color = Color.argb(119, 0, 0, 0)
        canvas.drawRect(image.left, image.top, image.right, frame.top, paint)
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, paint)
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, paint)
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        canvas.drawRect(frame, paint)
        if (guidelines == Guidelines.ON) for (i in 1..2) {
            canvas.drawLine(frame.left + frame.width() * i / 3, frame.top, frame.left + frame.width() * i / 3, frame.bottom, paint)
            canvas.drawLine(frame.left, frame.top + frame.height() * i / 3, frame.right, frame.top + frame.height() * i / 3, paint)
        }
    }

    /** Dragging near an edge or corner moves it; dragging inside the window moves the window. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b = bitmap ?: return false
        val window = cropWindow?.takeIf { overlayShown } ?: return false
        val image = imageRect(b)
        val scale = image.width() / b.width
        val x = (event.x - image.left) / scale
        val y = (event.y - image.top) / scale
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val reach = 24 * resources.displayMetrics.density / scale
                draggedEdges = (if (abs(x - window.left) < reach) LEFT else 0) or (if (abs(x - window.right) < reach) RIGHT else 0) or
                    (if (abs(y - window.top) < reach) TOP else 0) or (if (abs(y - window.bottom) < reach) BOTTOM else 0)
                if (draggedEdges == 0 && window.contains(x.toInt(), y.toInt())) draggedEdges = LEFT or RIGHT or TOP or BOTTOM
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = (x - lastX).toInt()
                val dy = (y - lastY).toInt()
                val moved = Rect(window)
                if (draggedEdges == LEFT or RIGHT or TOP or BOTTOM) {
                    moved.offset(dx.coerceIn(-moved.left, b.width - moved.right), dy.coerceIn(-moved.top, b.height - moved.bottom))
                } else {
                    if (draggedEdges and LEFT != 0) moved.left = (moved.left + dx).coerceIn(0, moved.right - MIN_SIZE)
                    if (draggedEdges and RIGHT != 0) moved.right = (moved.right + dx).coerceIn(moved.left + MIN_SIZE, b.width)
                    if (draggedEdges and TOP != 0) moved.top = (moved.top + dy).coerceIn(0, moved.bottom - MIN_SIZE)
                    if (draggedEdges and BOTTOM != 0) moved.bottom = (moved.bottom + dy).coerceIn(moved.top + MIN_SIZE, b.height)
                }
                cropWindow = moved
                lastX += dx
                lastY += dy
                invalidate()
            }
        }
        return draggedEdges != 0
    }

    private companion object {
        const val LEFT = 1
        const val RIGHT = 2
        const val TOP = 4
        const val BOTTOM = 8
        const val MIN_SIZE = 8
    }
}
