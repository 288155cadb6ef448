/*
 * Gives each Robolectric test a new BackendStub. Before the test it writes the stub's url into the
 * app settings, loads the user and features as the launcher does, and empties the cached units and
 * experience. After the test it closes every screen built through screen() and stops the stub. The
 * helpers build activities from a class, a started intent or a link. They also pump the main
 * looper until a condition holds, drop connectivity and read the visible texts of a view tree.
 */
package com.fennotra.news

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.fennotra.news.backend.BackendStub
import com.fennotra.news.datalayer.UserExperienceServiceNow
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.UserInteractor
import com.fennotra.news.view.start.LauncherActivity
import com.squareup.picasso.Downloader
import com.squareup.picasso.Picasso
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the app against a fresh backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class BackendCase {
    lateinit var backend: BackendStub
    val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startBackend() {
        // Installed first so that image requests fail with an IOException instead of reaching a
        // network; runCatching absorbs the error Picasso raises when an earlier test already set
        // the singleton.
        offlinePicasso()
        backend = BackendStub()
        // commit, unlike apply, writes before returning, so the stub's url is stored before the
        // client calls below run.
        app.getSharedPreferences(Interactors.SETTINGS, 0).edit().putString(Interactors.BASE_URL, backend.url).commit()
        // signed in, as the start leaves it
        runBlocking {
            // runBlocking holds the test until both suspend calls have returned.
            UserInteractor.user = Interactors.client.user()
            Interactors.cacheManager.features = Interactors.client.features()
        }
        // Emptied so that units cached by an earlier test reach no later one; cacheActiveUnits
        // refills it on demand.
        Interactors.cacheManager.activeUnits = listOf()
        UserExperienceServiceNow.cache.clear()
    }

    /**
     * Every controller built by screen(), whether launched or not, so that stopBackend can close
     * it.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Closes the screens, so that none is laid out again in a later test. */
    @After
    fun stopBackend() {
        // Closes the newest first; runCatching keeps one controller whose lifecycle step throws
        // from stopping the rest or skipping backend.stop().
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        backend.stop()
    }

    /** Loads what the learner home would have cached. */
    fun cacheActiveUnits() = runBlocking { Interactors.client.activeUnits().results }.also { Interactors.cacheManager.activeUnits = it }

    /**
     * Alternates 20 ms of looper time with 20 ms of real sleep, so that main-thread work and
     * background requests both move on. The condition is checked after each idle step. After
     * timeoutMs of wall time, a failing check throws timed out.
     */
    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Built on idleUntil, so the looper keeps running while the wall clock passes ms; idleFor(50)
     * makes about three 20 ms steps.
     */
    fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        idleUntil { System.currentTimeMillis() >= end }
    }

    /**
     * setClass overwrites the component of any intent passed in, so the controller always targets
     * type; the passed intent is changed in place.
     */
    fun <T : Activity> screen(type: Class<T>, intent: Intent = Intent(app, type)): ActivityController<T> =
        Robolectric.buildActivity(type, intent.setClass(app, type)).also { screens += it }

    /**
     * setup takes the activity through create, start and resume to visible before get returns it.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T = screen(type, intent).setup().get()

    /** Starts the launcher and opens the screen that it starts. */
    fun start(): Activity {
        val launcher = launch(LauncherActivity::class.java)
        // Peeking leaves the intent queued, so follow can still take it.
        idleUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        return follow(launcher)
    }

    fun follow(from: Activity): Activity {
        // nextStarted removes the intent from the queue; the !! fails the test when nothing was
        // started.
        val intent = nextStarted(from)!!
        return launch(intent.component!!.className, intent)
    }

    /** Opens a link as a tap would: on the screen that the manifest registers for it. */
    fun open(link: String): Activity {
        // The browsable category matches the intent filters that accept link taps; resolveActivity
        // picks the manifest's activity, and !! fails when none is registered.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        return launch(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name, intent)
    }

    /**
     * The cast is not checked here; a class name that is not an Activity fails only when the
     * controller builds it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(className: String, intent: Intent) = launch(Class.forName(className) as Class<Activity>, intent)

    private val connectivity get() = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    /** Drops the network, as the device reports it. */
    fun goOffline() {
        // Both the polled network info and every registered callback are told, so code that
        // watches either way sees the loss.
        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
    }

    /**
     * Reading nextStartedActivity takes the intent off the shadow's queue, so each started intent
     * is returned once.
     */
    fun nextStarted(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /** Waits for the next screen that [from] starts. */
    fun opened(from: Activity): Intent {
        var intent: Intent? = null
        // The intent is kept inside the condition because a second nextStarted call would already
        // return the next intent or null.
        idleUntil { nextStarted(from)?.also { intent = it } != null }
        return intent!!
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun click(view: View) {
        // check fails when the view has no click listener; idling then runs whatever the click
        // posted to the main looper.
        check(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)!!

    /** The visible texts under [view], in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}

/** Picasso as the app's provider would set it up, with no network to reach. */
fun offlinePicasso() = runCatching {
    // Every download throws, so images never load and no request leaves the test.
    Picasso.setSingletonInstance(Picasso.Builder(ApplicationProvider.getApplicationContext()).downloader(object : Downloader {
        override fun load(request: okhttp3.Request): okhttp3.Response = throw java.io.IOException("offline")
        override fun shutdown() {}
    }).build())
}
