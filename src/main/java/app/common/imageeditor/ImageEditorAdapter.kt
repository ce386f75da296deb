package app.common.imageeditor

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.branelor.meridiantx.R
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey

/** Thumbnails: one per image (tap selects it), then empty ones up to [maxThumbnailPositions] (tap adds). */
class ImageEditorAdapter(
    private val images: ArrayList<ImageEdit>,
    private val viewModel: ImageEditViewModel,
    private val maxThumbnailPositions: Int
) : RecyclerView.Adapter<ImageEditorAdapter.ThumbnailHolder>() {

    class ThumbnailHolder(val thumbnail: ImageView) : RecyclerView.ViewHolder(thumbnail)

    /**
     * At least maxThumbnailPositions cells; when images exceed it, every image shows and no add
     * cell is left.
     */
    override fun getItemCount(): Int = maxOf(images.size, maxThumbnailPositions)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ThumbnailHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.image_editor_thumbnail, parent, false) as ImageView
    )

    override fun onBindViewHolder(holder: ThumbnailHolder, position: Int) {
        /**
         * Positions past the images are null and show as add cells.
         */
        val image = images.getOrNull(position)
        holder.thumbnail.isSelected = image?.selected == true
        if (image == null) {
            holder.thumbnail.setImageResource(R.drawable.ic_add_image)
            // Passes the tapped empty cell's position to the view model.
            holder.thumbnail.setOnClickListener { viewModel.requestImageSource(position) }
        } else {
            // The edited file is shown; its change time keys the cache, so a crop or rotation shows up.
            Glide.with(holder.thumbnail).load(image.photoFile ?: image.imageSource)
                .signature(ObjectKey(image.photoFile?.lastModified() ?: 0L))
                .into(holder.thumbnail)
            // Selects this exact instance, matched by reference.
            holder.thumbnail.setOnClickListener { viewModel.selectImage(image) }
        }
    }
}
