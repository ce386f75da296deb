// Stands in for BlurKit's io.alterac.blurkit.BlurLayout (com.wonderkiln:blurkit), which Maven Central
// does not serve: a plain frame layout holding its children, without the blurred backdrop.
package io.alterac.blurkit

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BlurLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
