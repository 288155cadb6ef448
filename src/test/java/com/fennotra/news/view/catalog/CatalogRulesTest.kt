/*
 * Tests catalog rules without a backend. Goals and curricula are parsed from small JSON strings
 * built by the two helpers. They are then checked for goal status flags, the unit button's text,
 * enabled state and color, the course position lookup and the unit catalog's empty start.
 */
package com.fennotra.news.view.catalog

import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.fennotra.news.R
import com.fennotra.news.mixin.fromJson
import com.fennotra.news.model.Curriculum
import com.fennotra.news.model.Goal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogRulesTest {
    /**
     * Each argument is a status, optionally followed by a space and active; STARTED active gives
     * status STARTED with active true, and every progress names unit 7.
     */
    private fun goal(vararg progresses: String) =
        """{"id":"g","unit_progresses":[${progresses.joinToString { """{"unit_id":7,"status":"${it.substringBefore(' ')}","active":${it.endsWith(" active")}}""" }}]}""".fromJson<Goal>()

    /**
     * The curriculum gets one progress with the given status; its units are set after parsing
     * because the JSON carries none.
     */
    private fun curriculum(id: Int, status: String, vararg units: Goal) =
        """{"id":$id,"name":"c$id","curriculum_progresses":[{"status":"$status"}]}""".fromJson<Curriculum>().also { it.units = units.toList() }

    @Test
    fun goalStatusReadsOnlyTheFirstProgress() {
        // The first progress decides all three flags, so the COMPLETE second one is ignored; the
        // last assert shows that a COMPLETE first progress wins over a later UNAVAILABLE.
        val goal = goal("UNAVAILABLE_BY_SEQUENCE active", "COMPLETE")
        assertTrue(goal.isUnavailable)
        assertTrue(goal.isActive)
        assertFalse(goal.isComplete)
        assertTrue(goal("COMPLETE", "UNAVAILABLE").isComplete)
    }

    @Test
    fun unitButtonStatesFollowTheUnitAndTheCourse() {
        com.fennotra.news.offlinePicasso()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A new adapter and row for each call, so each check reads a freshly bound button.
        fun button(curriculum: Curriculum, index: Int) = CurriculumUnitsAdapter(curriculum)
            .getView(index, LinearLayout(context)).findViewById<Button>(R.id.btn_skill_units_catalog_activate)!!
        val started = curriculum(1, "ENROLLED", goal("STARTED"), goal("STARTED active"), goal("UNAVAILABLE"), goal("COMPLETE"))
        // Position 2 holds the UNAVAILABLE unit, which reads Locked and is disabled in gray; the
        // COMPLETE unit reads Retake in the primary color.
        assertEquals(listOf("Activate", "Activated", "Locked", "Retake"), (0..3).map { button(started, it).text.toString() })
        assertFalse(button(started, 2).isEnabled)
        assertEquals(ContextCompat.getColor(context, R.color.voxy_gray), button(started, 2).currentTextColor)
        assertEquals(ContextCompat.getColor(context, R.color.primary), button(started, 3).currentTextColor)
        val completed = curriculum(2, "COMPLETED", goal("COMPLETE"))
        // In a COMPLETED course, a complete unit stays enabled and turns dark green.
        assertTrue(button(completed, 0).isEnabled)
        assertEquals(ContextCompat.getColor(context, R.color.bubble_green_color_dark), button(completed, 0).currentTextColor)
    }

    @Test
    fun getPositionFindsTheCourseOrFallsBackToTheFirst() {
        val adapter = CurriculumCatalogAdapter(listOf(
            CurriculumTitle("Assigned Courses", listOf(curriculum(1, "ENROLLED"))),
            CurriculumTitle("More Courses", listOf(curriculum(2, "NOT_ENROLLED"), curriculum(3, "COMPLETED")))))
        // Positions are group to child: course 3 is the second child of the second group, and the
        // unknown id 9 falls back to the first course.
        assertEquals(1 to 1, adapter.getPosition(3))
        assertEquals(0 to 0, adapter.getPosition(9))
    }

    @Test
    fun unitCatalogStartsWithFivePlaceholders() {
        val adapter = UnitCatalogAdapter()
        // A new adapter reports five items, each null until data arrives.
        assertEquals(5, adapter.count)
        assertEquals(null, adapter.getItem(4))
    }
}
