// Stand-in for the azoft carousel's scroll listener (not served here).
package com.azoft.carousellayoutmanager

import androidx.recyclerview.widget.RecyclerView

/** When scrolling stops, settles the item nearest the centre into the centre. */
class CenterScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val manager = recyclerView.layoutManager as? CarouselLayoutManager ?: return
        if (newState != RecyclerView.SCROLL_STATE_IDLE || manager.childCount == 0) return
        val nearest = (0 until manager.childCount).mapNotNull { manager.getChildAt(it) }
            .minByOrNull { kotlin.math.abs(manager.offsetFromCenter(it)) } ?: return
        val dx = (manager.offsetFromCenter(nearest) * nearest.width).toInt()
        if (dx != 0) recyclerView.smoothScrollBy(dx, 0)
    }
}
