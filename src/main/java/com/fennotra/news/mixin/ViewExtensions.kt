/*
 * Small view, text and threading helpers shared by the screens; the skeleton pair sets and clears
 * a loading placeholder drawn as the group's foreground.
 */
package com.fennotra.news.mixin

import android.app.Activity
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eudycontreras.boneslibrary.SkeletonDrawable
import kotlinx.serialization.decodeFromString

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.setVisible(visible: Boolean) = if (visible) visible() else gone()

/** Shows the text, or hides the view when there is none. */
fun TextView.setTextWithVisibility(value: String?) {
    text = value
    setVisible(!value.isNullOrEmpty())
}

/**
 * Truncates: at density 2.75, 10 gives 27.5, which becomes 27.
 */
val Int.dpToPx: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun String.fromHTML(): Spanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)

inline fun <reified T> String.fromJson(): T = Interactors.json.decodeFromString(this)

fun postDelayed(ms: Long, block: () -> Unit) {
    // Each call makes its own Handler on the main looper, so the block runs on the main thread
    // after at least ms milliseconds.
    Handler(Looper.getMainLooper()).postDelayed(block, ms)
}

/** Runs [launch], then [onSuccess], or [onFailure] when it throws. */
fun tryLaunch(activity: Activity, launch: Activity.() -> Unit, onSuccess: () -> Unit, onFailure: () -> Unit) =
    runCatching { activity.launch() }.fold({ onSuccess() }, { onFailure() })

/** Covers the group's children with a loading skeleton, less [excludeIds]. */
fun ViewGroup.enableSkeleton(excludeIds: List<Int> = listOf()) = SkeletonDrawable(this, excludeIds).also { foreground = it }

fun ViewGroup.disableSkeleton() {
    // Clears only a skeleton, leaving any other foreground in place.
    if (foreground is SkeletonDrawable) foreground = null
}

fun enableSkeleton(view: ViewGroup) = view.enableSkeleton()

/**
 * Without this name the function would have the same JVM signature as the disableSkeleton
 * extension, which also compiles to a static method taking a ViewGroup.
 */
@JvmName("disableSkeletonOf")
fun disableSkeleton(view: ViewGroup) = view.disableSkeleton()
