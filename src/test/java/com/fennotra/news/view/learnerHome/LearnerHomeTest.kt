/*
 * Drives LearnerHomeActivity against BackendStub. It covers the active unit cards, the weekly
 * progress card, the private and group class cards, the class-soon banner, navigation, syncing the
 * cached experience and offline behaviour. home() launches and waits for either cards or the empty
 * content, so changes to the stub's data take effect on the next home() after them. Started
 * intents are consumed as they are checked, so each check reads the next one.
 */
package com.fennotra.news.view.learnerHome

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fennotra.news.BackendCase
import com.fennotra.news.R
import com.fennotra.news.datalayer.UserExperienceServiceNow
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.model.QuestionPerformance
import com.fennotra.news.model.VoxyString
import com.fennotra.news.view.catalog.UnitCatalogActivity
import com.fennotra.news.view.groupclass.GroupClassActivity
import com.fennotra.news.view.performance.PerformanceActivity
import com.fennotra.news.view.privateClasses.PrivateClassesTabActivity
import com.fennotra.news.view.units.AchievementTestActivity
import com.fennotra.news.view.units.ActivitySequenceActivity
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LearnerHomeTest : BackendCase() {
    /**
     * Waits until the list has cards or the empty content shows, whichever the stub's data leads
     * to.
     */
    private fun home(intent: Intent = Intent()) = launch(LearnerHomeActivity::class.java, intent).also { home ->
        idleUntil { home.units.adapter!!.itemCount > 0 || home.view<View>(R.id.vEmptyContent).visibility == View.VISIBLE }
    }
    private val LearnerHomeActivity.units get() = view<RecyclerView>(R.id.vUnitsList)
    private fun LearnerHomeActivity.shows(id: Int) = view<View>(id).visibility == View.VISIBLE
    private fun LearnerHomeActivity.text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Waits until RecyclerView has bound a holder at that position, since layout can lag the
     * adapter.
     */
    private fun LearnerHomeActivity.card(position: Int): View {
        idleUntil { units.findViewHolderForAdapterPosition(position) != null }
        return units.findViewHolderForAdapterPosition(position)!!.itemView
    }
    private fun assertOpens(from: LearnerHomeActivity, screen: Class<*>) = assertEquals(screen.name, opened(from).component!!.className)
    private fun assertBrowses(from: LearnerHomeActivity, url: String) = assertEquals(url, opened(from).dataString)

    @Test
    fun showsTheActiveUnitsOrTheEmptyContent() {
        val home = home()
        assertEquals(listOf("Travel", "Level 3 Achievement Test"), (0..1).map { texts(home.card(it))[0] })
        // The home writes the loaded active units into the cache manager.
        assertEquals(listOf(1, 2), Interactors.cacheManager.activeUnits.map { it.unitId })
        assertTrue(!home.shows(R.id.vEmptyContent) && !home.shows(R.id.vLoading))

        // With every unit inactive on the stub, the next home shows the empty content.
        backend.units.forEach { it["active"] = JsonPrimitive(false) }
        val empty = home()
        assertTrue(empty.shows(R.id.vEmptyContent) && !empty.shows(R.id.vUnitsList))
    }

    @Test
    fun openingAUnitStartsItsNextLessonOrTheAchievementTest() {
        val home = home()
        click(home.card(0))
        val lesson = opened(home)
        assertEquals(ActivitySequenceActivity::class.java.name, lesson.component!!.className)
        // Card 0 opens its next lesson, carrying the goal title, the lesson offset and number, and
        // the ids the stub holds.
        assertEquals(listOf("Travel", 2, 3, "t1", "t1-3"), listOf(lesson.getStringExtra("goal"), lesson.getIntExtra("lessonOffset", 0),
            lesson.getIntExtra("lessonNumber", 0), lesson.getStringExtra("id"), lesson.getStringExtra("lesson")))
        click(home.card(1))
        assertOpens(home, AchievementTestActivity::class.java)

        val viewModel = ViewModelProvider(home)[LearnerHomeViewModel::class.java]
        // After the tap on card 1, resuming asks the list to scroll to position 1.
        viewModel.onResumed()
        idleUntil { viewModel.unitsShouldBeScrolledTo.value == 1 }

        // A unit extra opens that unit's lesson at once; the unknown id 99 just shows the list
        // once loading ends.
        assertOpens(home(Intent().putExtra("unit", 1)), ActivitySequenceActivity::class.java)
        val unknown = home(Intent().putExtra("unit", 99))
        idleUntil(5_000) { unknown.shows(R.id.vUnitsList) && !unknown.shows(R.id.vLoading) }

        // With the stub stopped, tapping card 0 shows the not-available-offline toast.
        backend.stop()
        click(home.card(0))
        idleUntil { lastToast() == app.getString(R.string.unit_isnt_available_offline) }
    }

    @Test
    fun weeklyProgressShowsItsNumbersAndTogglesTheRequirements() {
        val home = home()
        idleUntil { home.shows(R.id.vThisWeekCard) }
        // The card shows the stub's weekly minutes, lessons and classes; View more toggles the
        // requirements card and its own label.
        assertEquals(listOf("42", "3", "1"), listOf(R.id.vMinutesNumber, R.id.vLessonsNumber, R.id.vClassesNumber).map { home.text(it) })
        click(home.view(R.id.vMoreText))
        assertTrue(home.shows(R.id.vMoreCard))
        assertEquals("Less", home.text(R.id.vMoreText))
        assertEquals("Your company asks for 60 minutes a week.", home.text(R.id.vWeeklyInfoText))
        click(home.view(R.id.vMoreText))
        assertTrue(!home.shows(R.id.vMoreCard) && home.text(R.id.vMoreText) == "View more")

        // A refresh that fails on resume hides the weekly card.
        backend.stop()
        ViewModelProvider(home)[LearnerHomeViewModel::class.java].onResumed()
        idleUntil { !home.shows(R.id.vThisWeekCard) }
    }

    @Test
    fun privateClassJoinsInItsWindowElseShowsTheScheduleOrTheFinder() {
        val home = home()
        idleUntil { home.shows(R.id.vPrivateClass) }
        assertEquals(listOf("Private class with Sofia", "Focus: Conversation"), listOf(home.text(R.id.vPrivateClassWith), home.text(R.id.vPrivateClassFocus)))
        // The stub's class is inside its join window, so Join now shows and opens the class link.
        assertTrue(home.shows(R.id.vPrivateClassJoinNow) && !home.shows(R.id.vPrivateClassSeeSchedule))
        click(home.view(R.id.vPrivateClassJoinNow))
        assertBrowses(home, "https://classes.example/private/1")

        // Starting in 60 minutes puts the class outside its window, so a new home offers the
        // schedule, which opens PrivateClassesTabActivity under the schedule title.
        backend.privateClasses[0]["starts_in_minutes"] = JsonPrimitive(60)
        val later = home()
        idleUntil { later.shows(R.id.vPrivateClass) }
        assertTrue(!later.shows(R.id.vPrivateClassJoinNow))
        click(later.view(R.id.vPrivateClassSeeSchedule))
        val schedule = opened(later)
        assertEquals(PrivateClassesTabActivity::class.java.name, schedule.component!!.className)
        assertEquals(app.getString(R.string.private_class_schedule), launch(PrivateClassesTabActivity::class.java, schedule).title)

        // With no private classes, the finder is shown.
        backend.privateClasses.clear()
        val none = home()
        idleUntil { none.shows(R.id.vFindPrivateClass) }
    }

    @Test
    fun groupClassJoinsThroughTheServerAndOpensItsLesson() {
        val home = home()
        idleUntil { home.shows(R.id.vGroupClass) }
        assertEquals(listOf("Group class with Maria", "Ordering food", "At the restaurant"),
            listOf(R.id.vGroupClassWith, R.id.vGroupClassTopic, R.id.vGroupClassLesson).map { home.text(it) })
        // Join now and the lesson name each open their own link.
        click(home.view(R.id.vGroupClassJoinNow))
        assertBrowses(home, "https://classes.example/group/1")
        click(home.view(R.id.vGroupClassLesson))
        assertBrowses(home, "https://lessons.example/restaurant")

        // With the class 60 minutes away, a new tap on Join now on the same home is refused with a
        // toast.
        backend.groupClasses[0]["starts_in_minutes"] = JsonPrimitive(60)
        click(home.view(R.id.vGroupClassJoinNow))
        idleUntil { lastToast() == "This class can't be joined now" }

        // An unreserved class makes a new home offer to take a class.
        backend.groupClasses[0]["reserved"] = JsonPrimitive(false)
        val none = home()
        idleUntil { none.shows(R.id.vTakeGroupClassContainer) }
        assertEquals(app.getString(R.string.take_a_class), none.text(R.id.vGroupClassWith))
    }

    @Test
    fun classSoonBannerJoinsTheJoinableClass() {
        val home = home()
        // A joinable class shows the banner, whose button opens the group class link.
        idleUntil { home.shows(R.id.vClassSoonContainer) && home.shows(R.id.vGroupClass) }
        click(home.view(R.id.vClassSoonButton))
        assertBrowses(home, "https://classes.example/group/1")

        backend.privateClasses[0]["starts_in_minutes"] = JsonPrimitive(60)
        backend.groupClasses[0]["starts_in_minutes"] = JsonPrimitive(60)
        val later = home()
        idleUntil { later.shows(R.id.vGroupClass) && later.shows(R.id.vPrivateClass) }
        // With both classes an hour away, no banner shows and the group card offers its schedule.
        assertTrue(!later.shows(R.id.vClassSoonContainer) && later.shows(R.id.vGroupClassSeeSchedule))
    }

    @Test
    fun navigationOpensItsScreens() {
        val home = home()
        idleUntil { home.shows(R.id.vGroupClass) }
        // Each button opens its screen; opened consumes each intent, so the next pair checks the
        // next start.
        mapOf(R.id.vCatalogButton to UnitCatalogActivity::class.java, R.id.vFindPrivateClassButton to PrivateClassesTabActivity::class.java,
            R.id.vFindGroupClass to GroupClassActivity::class.java, R.id.vGroupClassSeeSchedule to GroupClassActivity::class.java,
            R.id.vUserScore to PerformanceActivity::class.java).forEach { (button, screen) ->
            click(home.view(button))
            assertOpens(home, screen)
        }
    }

    @Test
    fun openingSynchronizesTheCachedExperience() {
        UserExperienceServiceNow.cache.add(QuestionPerformance(VoxyString("hello", 3, "2026-12-18T05:00:00Z"), true))
        val home = home()
        // The cached answer is uploaded when the home opens, and the cache is emptied.
        idleUntil { backend.experience.size == 1 && UserExperienceServiceNow.cache.isEmpty() }
        idleUntil { !home.shows(R.id.vLoading) }
        assertEquals("hello", (backend.experience[0] as kotlinx.serialization.json.JsonObject)["word"]!!.let { (it as JsonPrimitive).content })
    }

    @Test
    fun cardsFollowConnectivityAndTapsWaitForTheResume() {
        // Built through screen so that the test keeps the controller for pause and resume.
        val controller = screen(LearnerHomeActivity::class.java).setup()
        val home = controller.get()
        val card = home.card(0)
        assertTrue(!card.findViewById<View>(R.id.vUnitOffline).isShown)
        // Going offline shows the offline badge on the card.
        goOffline()
        idleUntil { home.card(0).findViewById<View>(R.id.vUnitOffline).isShown }

        // While paused, a tap starts nothing; after resume, the same tap opens the lesson.
        controller.pause()
        click(home.card(0))
        idleFor(500)
        assertEquals(null, nextStarted(home))
        controller.resume()
        click(home.card(0))
        assertOpens(home, ActivitySequenceActivity::class.java)
    }
}
