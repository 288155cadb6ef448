/*
 * Turns a Picasso image into a circular bitmap: it centre-crops the source to a square, then
 * paints that square through a shader as a circle on a new bitmap.
 */
package com.fennotra.news.mixin

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Crops the image to the largest centred circle. */
class CircleTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        // Example: a 300×200 source gives size 200 and a crop starting at x 50, y 0.
        val squared = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        if (squared != source) source.recycle()
        val result = Bitmap.createBitmap(size, size, squared.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }
        Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        squared.recycle()
        return result
    }

    /**
     * Picasso caches by this key, keeping circled copies apart from plain ones.
     */
    override fun key() = "circle"
}
