/*
 * Makes an animated vector drawable loop: when an animation ends, restarting the held drawable is
 * posted to the image view rather than run inside the end callback.
 */
package app.core

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

class LoopingAnimationCallback(
    private val drawable: AnimatedVectorDrawableCompat,
    private val view: ImageView
) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        view.post { this.drawable.start() }
    }
}
