/*
 * A ViewPager with an on/off switch for swiping.
 */
package com.fennotra.news.view.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A ViewPager whose swiping can be turned off. */
class VoxyViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var swipeable = true

    fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }

    /**
     * While not swipeable, both handlers return false without calling the pager, so it neither
     * takes touches from its children nor pages on drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = swipeable && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent) = swipeable && super.onTouchEvent(ev)
}
