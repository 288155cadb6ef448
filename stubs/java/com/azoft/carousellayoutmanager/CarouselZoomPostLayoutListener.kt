// Stand-in for the azoft carousel's zoom listener (not served here).
package com.azoft.carousellayoutmanager

import android.view.View
import kotlin.math.abs

/** Shrinks each item by its distance from the centre, down to half size. */
class CarouselZoomPostLayoutListener : CarouselLayoutManager.PostLayoutListener {
    override fun transformChild(child: View, itemPositionToCenterDiff: Float) {
        val scale = 1f - 0.5f * abs(itemPositionToCenterDiff).coerceAtMost(1f)
        child.scaleX = scale
        child.scaleY = scale
    }
}
