// Stand-in for the skeleton library's loading placeholder (the library is not served here).
package com.eudycontreras.boneslibrary

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.core.view.children
import com.eudycontreras.boneslibrary.properties.MutableColor

/** Paints the bounds of the group's visible children, less the excluded ids, in one colour. */
class SkeletonDrawable(private val group: ViewGroup, private val excludeIds: List<Int>) : Drawable() {
    private val paint = Paint().apply { color = Color.LTGRAY }

    fun setColor(color: MutableColor) {
        paint.color = color.color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        group.children.filter { it.visibility == android.view.View.VISIBLE && it.id !in excludeIds }.forEach {
            canvas.drawRect(it.left.toFloat(), it.top.toFloat(), it.right.toFloat(), it.bottom.toFloat(), paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
