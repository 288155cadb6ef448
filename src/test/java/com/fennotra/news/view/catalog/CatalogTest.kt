/*
 * Drives UnitCatalogActivity against BackendStub. It covers which tab opens from a name or a deep
 * link, and swipe locking by filter events. It also covers the units list with its activation
 * buttons, and the swap dialog shown when a unit is not simply activated. The courses list is
 * checked with its expansion and enrollment. Helpers reach the pager, each page's single fragment
 * and its list, wait for lists to hold real data, and build rows straight from adapters. Asserts
 * read both the screen and the stub's stored units, and started intents are consumed as they are
 * checked.
 */
package com.fennotra.news.view.catalog

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ListView
import com.fennotra.news.BackendCase
import com.fennotra.news.R
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.RxBus
import com.fennotra.news.model.FilterStateChanged
import com.fennotra.news.view.base.VoxyViewPager
import com.fennotra.news.view.learnerHome.LearnerHomeActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogTest : BackendCase() {
    /**
     * Opens the catalog with the intent that newInstance builds for the tab name.
     */
    private fun catalog(tab: String = "") = launch(UnitCatalogActivity::class.java, UnitCatalogActivity.newInstance(app, tab))
    private val UnitCatalogActivity.pager get() = view<VoxyViewPager>(R.id.vViewPager)
    /**
     * single fails the test when a page's fragment is missing or present twice.
     */
    private inline fun <reified T> UnitCatalogActivity.page() = supportFragmentManager.fragments.filterIsInstance<T>().single()
    private fun UnitCatalogActivity.units() = page<UnitCatalogFragment>().requireView().findViewById<ListView>(vn.edu.topicanative.android.R.id.list)!!
    private fun UnitCatalogActivity.courses() = page<CurriculumCatalogFragment>().requireView().findViewById<ExpandableListView>(R.id.vCurriculumList)!!
    /**
     * Waits past the placeholders: a new unit adapter holds null items, so a non-null first item
     * means the catalog has loaded.
     */
    private fun ListView.loaded() = also { list -> idleUntil { list.adapter.count > 0 && list.adapter.getItem(0) != null } }
    /**
     * Builds a new row from the adapter rather than reading one on screen, so the text reflects
     * the adapter's current data.
     */
    private fun ListView.button(position: Int) = adapter.getView(position, null, this).findViewById<Button>(R.id.btn_skill_units_catalog_activate)!!
    private fun ExpandableListView.loaded(): CurriculumCatalogAdapter {
        // Two groups and a non-null first child in the second group mean that the courses have
        // arrived.
        idleUntil { expandableListAdapter.groupCount == 2 && expandableListAdapter.getChild(1, 0) != null }
        return expandableListAdapter as CurriculumCatalogAdapter
    }
    /**
     * Like the unit rows, built fresh from the adapter with no view to reuse.
     */
    private fun ExpandableListView.row(group: Int, child: Int) = expandableListAdapter.getChildView(group, child, false, null, this) as ViewGroup
    /**
     * A single ACTION_DOWN; onTouchEvent returns false while swiping is locked.
     */
    private fun touch(pager: VoxyViewPager) = pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))

    @Test
    fun opensTheNamedTabOffersOnlyTheFirstOfflineAndLocksSwipingOnFilters() {
        // The name units opens page 1 and courses opens page 2; any other name, as on the next
        // line, opens page 0.
        assertEquals(1, catalog("units").pager.currentItem)
        assertEquals(2, catalog("courses").pager.currentItem)
        val activity = catalog("other")
        assertEquals(0, activity.pager.currentItem)
        val tabs = activity.view<TabLayout>(R.id.vSlidingTabs)
        assertEquals(listOf("Real Media", "Units", "Courses"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The event is handled through the main looper, so the short idle lets it land before the
        // touch.
        RxBus.post(FilterStateChanged(true))
        idleFor(50)
        assertFalse(touch(activity.pager))
        RxBus.post(FilterStateChanged(false))
        idleFor(50)
        assertTrue(touch(activity.pager))

        // Once the device reports no network, only the first tab remains.
        goOffline()
        idleUntil { tabs.tabCount == 1 }
    }

    @Test
    fun deepLinksOpenTheirTabAndTheirUnitOrCourse() {
        val units = synchronized(backend) { (open("https://web.test/en/catalog/units/small-talk") as UnitCatalogActivity).also { idleFor(150) } }
        assertEquals(1, units.pager.currentItem)
        units.units().loaded()
        // The small-talk slug selects Small Talk, fourth in the list checked in the next test,
        // hence position 3.
        idleUntil { units.units().selectedItemPosition == 3 }

        // A different host and language still resolve; course 3 is the second child of the second
        // group, so the packed position is child 1 of group 1.
        val courses = synchronized(backend) { (open("https://other.test/fr/catalog/courses/3") as UnitCatalogActivity).also { idleFor(150) } }
        assertEquals(2, courses.pager.currentItem)
        courses.courses().loaded()
        idleUntil { courses.courses().selectedPosition == ExpandableListView.getPackedPositionForChild(1, 1) }

        // A name instead of a number still opens the courses tab; only the tab is checked.
        val named = open("https://web.test/en/catalog/courses/business") as UnitCatalogActivity
        idleFor(150)
        assertEquals(2, named.pager.currentItem)
    }

    @Test
    fun unitsTabListsTheCatalogUnitsOrShowsTheEmptyViewOnFailure() {
        val list = catalog("units").units().loaded()
        // The first visible text of each row is its title; unit ids run from 1 in this order, as
        // the activations below show.
        assertEquals(listOf("Travel", "Level 3 Achievement Test", "Job Interviews", "Small Talk", "Business Meetings"),
            (0 until list.count).map { texts(list.adapter.getView(it, null, list))[0] })

        // With the stub stopped, the list stays empty, its empty view shows and the connection
        // toast appears.
        backend.stop()
        val failed = catalog("units").units()
        idleUntil { failed.adapter.count == 0 }
        assertEquals(View.VISIBLE, failed.emptyView.visibility)
        assertEquals(app.getString(R.string.failedToConnect), lastToast())
    }

    @Test
    fun activatingAUnitOpensItActivatesItOrAsksWhichToSwap() {
        // The cached active units tell the list which buttons read Activated.
        cacheActiveUnits()
        val activity = catalog("units")
        val list = activity.units().loaded()
        assertEquals("Activated", list.button(0).text)
        click(list.button(0))
        // Tapping an already active unit only opens the home for it, with unit 1 in the intent.
        assertHomeOpens(activity, 1)

        assertEquals("Activate", list.button(2).text)
        // Position 2 holds unit 3: it is activated on the stub, a toast confirms it and the home
        // opens for it.
        click(list.button(2))
        assertHomeOpens(activity, 3)
        assertEquals(app.getString(R.string.new_unit_activated), lastToast())
        assertEquals(JsonPrimitive(true), backend.units[2]["active"])

        // After recaching with unit 3 active, tapping unit 5 opens the swap dialog under
        // TAG_DIALOG instead of activating it.
        cacheActiveUnits()
        click(list.button(4))
        idleUntil { activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG") is ActivateGoalDialogFragment }
    }

    @Test
    fun swapDialogRemovesAUnitThenActivatesTheNewOne() {
        // Unit 3 is made active before caching, so the dialog lists three active units.
        backend.units[2]["active"] = JsonPrimitive(true)
        cacheActiveUnits()
        val activity = catalog("units")
        val dialog = swapDialog(activity, 5)
        assertEquals(listOf("Travel", "Level 3 Achievement Test", "Job Interviews"),
            listOf(R.id.txt_goal_title_one, R.id.txt_goal_title_two, R.id.txt_goal_title_three).map { dialog.text(it) })
        // Removing the first listed unit, Travel, deactivates unit 1 on the stub and activates
        // unit 5, as the last assert checks.
        click(dialog.requireView().findViewById(R.id.btn_goal_remove_one))
        val home = assertHomeOpens(activity, 5)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertEquals(listOf(false, true), listOf(backend.units[0]["active"], backend.units[4]["active"]).map { (it as JsonPrimitive).content.toBoolean() })
    }

    @Test
    fun swapDialogShowsFailuresAndClosesWithNothingToSwapOrOnNevermind() {
        cacheActiveUnits()
        val activity = catalog("units")
        // For unit 6 the stub answers with a locked error, whose message becomes the toast.
        click(swapDialog(activity, 6).requireView().findViewById(R.id.btn_goal_remove_one))
        idleUntil { lastToast() == "This unit is locked" }

        // With the stub stopped, the swap ends in the try-again toast and the progress dialog is
        // removed.
        backend.stop()
        click(swapDialog(activity, 3).requireView().findViewById(R.id.btn_goal_remove_two))
        idleUntil { lastToast() == app.getString(R.string.error_try_again_later) }
        idleUntil { activity.supportFragmentManager.fragments.none { it is com.fennotra.news.view.base.VoxyProgressDialog } }

        val nevermind = swapDialog(activity, 3)
        click(nevermind.requireView().findViewById(R.id.btn_goal_nevermind))
        idleUntil { !nevermind.isAdded }

        // With no cached active units there is nothing to swap, so the dialog closes by itself
        // with the something-wrong toast.
        Interactors.cacheManager.activeUnits = listOf()
        val empty = swapDialog(activity, 3)
        idleUntil { !empty.isAdded }
        assertEquals(app.getString(R.string.error_something_wrong), lastToast())
    }

    @Test
    fun coursesListTheirGroupsAndExpandUnitsWithTheirButtonStates() {
        val list = catalog("courses").courses()
        val adapter = list.loaded()
        // Group titles come from the adapter; each row's texts come from a freshly built view.
        assertEquals(listOf("Assigned Courses", "More Courses"), (0..1).map { adapter.getGroup(it).title })
        val business = list.row(0, 0)
        assertEquals(listOf("Business English", "Enrolled"), texts(business))
        // Tapping the category fills unit_list_view with one child per unit of the course, and
        // tapping it again empties it.
        click(business.findViewById(R.id.txt_skill_curriculum_catalog_category))
        val units = business.findViewById<ViewGroup>(R.id.unit_list_view)
        idleUntil { units.childCount == 2 }
        assertEquals(listOf("Business Meetings", "Lead a meeting", "Activate", "Job Interviews", "Answer with confidence", "Activate"), texts(units))
        click(business.findViewById(R.id.txt_skill_curriculum_catalog_category))
        assertEquals(0, units.childCount)

        // An unavailable course still expands, showing its unit without an Activate label.
        val legal = list.row(1, 2)
        assertEquals(listOf("Legal English", "Unavailable"), texts(legal))
        click(legal.findViewById(R.id.txt_skill_curriculum_catalog_category))
        idleUntil { legal.findViewById<ViewGroup>(R.id.unit_list_view).childCount == 1 }
        assertEquals(listOf("Contracts", "Read the fine print"), texts(legal.findViewById(R.id.unit_list_view)))
    }

    @Test
    fun enrollingEnrollsRefreshesAndExpandsOrShowsTheError() {
        val list = catalog("courses").courses()
        val adapter = list.loaded()
        val negotiation = list.row(1, 0)
        val enroll = negotiation.findViewById<Button>(R.id.btn_enroll_curriculum)
        // Enrolling shows a toast, marks the adapter's course ENROLLED and expands its two units;
        // a row built again afterwards is expanded too, so the expansion survives rebuilding the
        // row.
        assertEquals("Enroll", enroll.text)
        click(enroll)
        idleUntil { lastToast() == "Curriculum enrolled" }
        assertEquals(com.fennotra.news.model.CurriculumStatus.ENROLLED, adapter.getChild(1, 0).status)
        idleUntil { negotiation.findViewById<ViewGroup>(R.id.unit_list_view).childCount == 2 }
        assertEquals(2, list.row(1, 0).findViewById<ViewGroup>(R.id.unit_list_view).childCount)
        assertEquals("Activate", texts(negotiation.findViewById(R.id.unit_list_view))[2])

        // A second enroll gets the refusal message as its toast, and with the stub stopped the
        // generic error is shown.
        click(enroll)
        idleUntil { lastToast() == "You can't enroll in this course" }
        backend.stop()
        click(enroll)
        idleUntil { lastToast() == app.getString(R.string.error_something_wrong) }
    }

    /**
     * Shows a new dialog for unitId under the tag swap, then idles 50 ms so that its view exists
     * before requireView.
     */
    private fun swapDialog(activity: UnitCatalogActivity, unitId: Int) = ActivateGoalDialogFragment().also {
        it.arguments = android.os.Bundle().apply { putInt(ActivateGoalDialogFragment.KEY_ACTIVATE_UNIT, unitId) }
        it.show(activity.supportFragmentManager, "swap")
        idleFor(50)
    }

    private fun ActivateGoalDialogFragment.text(id: Int) = requireView().findViewById<android.widget.TextView>(id).text.toString()

    /**
     * opened consumes the next started intent, so each call checks a new one.
     */
    private fun assertHomeOpens(activity: UnitCatalogActivity, unitId: Int): Intent {
        val intent = opened(activity)
        assertEquals(LearnerHomeActivity::class.java.name, intent.component!!.className)
        assertEquals(unitId, intent.getIntExtra("unit", 0))
        return intent
    }
}
