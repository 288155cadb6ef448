/*
 * A base activity that inflates a shared frame holding the toolbar and places each subclass's
 * layout inside it. It also owns an event subscriber, which it unsubscribes on destroy, and
 * forwards analytics events to the application.
 */
package com.fennotra.news.view.base

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fennotra.news.AppController
import com.fennotra.news.R
import com.fennotra.news.mixin.RxBusSubscriber

/** A screen under the app's toolbar, whose up button goes back. */
open class VoxyDrawerActivity : AppCompatActivity() {
    val bus = RxBusSubscriber()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the parent's setContentView, because the override below only fills drawer_content
        // and needs this frame first; subclasses must call super.onCreate before setContentView.
        super.setContentView(R.layout.activity_drawer)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun setContentView(layoutResID: Int) {
        val content = findViewById<ViewGroup>(R.id.drawer_content)!!
        // Clears earlier content, so a second call replaces the layout rather than stacking it.
        content.removeAllViews()
        LayoutInflater.from(this).inflate(layoutResID, content, true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        finish()
        return true
    }

    fun appController() = AppController.get()

    fun sendEvent(name: String) = appController().sendEvent(name)

    /** Runs [open] when the screen was opened by a link. */
    fun processDeepLink(uri: Uri?, open: () -> Unit) {
        if (uri == null) return
        sendEvent("deep_link")
        open()
    }

    override fun onDestroy() {
        bus.unsubscribe()
        super.onDestroy()
    }
}
