package com.fennotra.news

import android.widget.Button
import org.junit.Test

/**
 * The app's start under Robolectric: the backend stand-in, the launcher, and the screen that it
 * opens, printed as the user would see it. Run by the README's start command, not by the tests.
 */
class Start : BackendCase() {
    @Test
    fun run() {
        val screen = start()
        idleFor(3000)
        println("== ${screen.javaClass.simpleName}: ${screen.title}")
        print(screen.window.decorView)
    }

    private fun print(view: android.view.View) {
        if (view.visibility != android.view.View.VISIBLE) return
        if (view is Button) println("[${view.text}]")
        else if (view is android.widget.TextView && view.text.isNotBlank()) println(view.text)
        else if (view is android.view.ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
