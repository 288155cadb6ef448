/*
 * A clickable overlay with a centred spinner. Showing can arm a timeout that hides it again, and
 * any later show or hide first cancels a pending timeout.
 */
package com.fennotra.news.view.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.fennotra.news.mixin.gone
import com.fennotra.news.mixin.visible

/** A spinner over the screen. */
class LoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val hideAfterTimeout = Runnable { gone() }

    init {
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        // Clickable, so touches on the overlay are consumed and do not reach the views beneath it.
        isClickable = true
    }

    /** Shows the spinner; with [timeoutMs], hides it again after that long. */
    fun showLoadingScreen(timeoutMs: Long? = null) {
        removeCallbacks(hideAfterTimeout)
        visible()
        if (timeoutMs != null) postDelayed(hideAfterTimeout, timeoutMs)
    }

    fun hideLoadingScreen(after: () -> Unit) {
        removeCallbacks(hideAfterTimeout)
        gone()
        // Runs after hiding, so the callback sees the overlay gone.
        after()
    }
}
