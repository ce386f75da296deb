/*
 * Makes an editor image parcelable, writing and reading its fields in one fixed order.
 */
package app.common.imageeditor

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File

/** One image of the editor: where it came from, the app-owned file edits are saved to, and its alt text. */
class ImageEdit(
    val imageSource: Uri?,
    var altText: String,
    val title: String,
    var selected: Boolean,
    var index: Int,
    val photoFile: File?
) : Parcelable {

    /**
     * The source URI's text serves as the id; a null source gives the string "null".
     */
    fun imageId(): String = imageSource.toString()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The field order here must match createFromParcel exactly. selected is written as 1 or 0,
        // and the file as its path or null.
        dest.writeParcelable(imageSource, flags)
        dest.writeString(altText)
        dest.writeString(title)
        dest.writeInt(if (selected) 1 else 0)
        dest.writeInt(index)
        dest.writeString(photoFile?.path)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageEdit> {
            // Null strings read back as empty for altText and title, and a null path gives a null
            // file.
            override fun createFromParcel(source: Parcel) = ImageEdit(
                source.readParcelable(Uri::class.java.classLoader),
                source.readString().orEmpty(),
                source.readString().orEmpty(),
                source.readInt() == 1,
                source.readInt(),
                source.readString()?.let { File(it) }
            )

            override fun newArray(size: Int) = arrayOfNulls<ImageEdit>(size)
        }
    }
}
