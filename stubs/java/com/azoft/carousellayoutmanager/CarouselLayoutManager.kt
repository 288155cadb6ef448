// Stand-in for the azoft carousel layout manager (not served here): a horizontal list whose
// post-layout listener transforms each item by its distance from the centre; no circular layout.
package com.azoft.carousellayoutmanager

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CarouselLayoutManager(orientation: Int, @Suppress("UNUSED_PARAMETER") circleLayout: Boolean) :
    LinearLayoutManager(null, orientation, false) {

    private var postLayoutListener: PostLayoutListener? = null

    fun setPostLayoutListener(listener: PostLayoutListener) {
        postLayoutListener = listener
        requestLayout()
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        transformChildren()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int =
        super.scrollHorizontallyBy(dx, recycler, state).also { transformChildren() }

    /** Offset of [child]'s centre from the list's centre, in item widths. */
    internal fun offsetFromCenter(child: View): Float {
        val center = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
        return (center - width / 2f) / child.width.coerceAtLeast(1)
    }

    private fun transformChildren() {
        val listener = postLayoutListener ?: return
        for (i in 0 until childCount) getChildAt(i)?.let { listener.transformChild(it, offsetFromCenter(it)) }
    }

    interface PostLayoutListener {
        fun transformChild(child: View, itemPositionToCenterDiff: Float)
    }

    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
    }
}
