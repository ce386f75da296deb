/*
 * Data-binding attribute adapters for visibility, pull-to-refresh, avatar images and expandable
 * text.
 */
package app.bindings

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.branelor.core_ui.customviews.ExpandableTextView
import com.bumptech.glide.Glide

object BindingAdapters {

    @JvmStatic
    @BindingAdapter("visible")
    fun setVisible(view: View, visible: Boolean?) {
        // Only true shows the view; false and null both remove it from layout.
        view.visibility = if (visible == true) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @BindingAdapter("onRefresh")
    fun setOnRefresh(view: SwipeRefreshLayout, listener: SwipeRefreshLayout.OnRefreshListener?) {
        view.setOnRefreshListener(listener)
    }

    /**
     * requireAll = false lets a layout set any subset of these attributes; the unset ones arrive
     * as null.
     */
    @JvmStatic
    @BindingAdapter(value = ["avatarUrl", "avatarName", "placeholder", "error", "fallback"], requireAll = false)
    fun loadAvatar(
        view: ImageView,
        url: String?,
        name: String?,
        placeholder: Drawable?,
        error: Drawable?,
        fallback: Drawable?
    ) {
        // The name becomes the accessibility description even when the image fails to load.
        view.contentDescription = name
        // A blank URL is turned into null, so Glide shows the fallback drawable instead of
        // attempting a load. For example, "  " shows the fallback.
        Glide.with(view)
            .load(url?.takeIf { it.isNotBlank() })
            .placeholder(placeholder)
            .error(error)
            .fallback(fallback)
            .into(view)
    }

    @JvmStatic
    @BindingAdapter("expandableText")
    fun setExpandableText(view: ExpandableTextView, text: String?) {
        view.setExpandableText(text)
    }
}
