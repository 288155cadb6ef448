/*
 * Drives GroupClassActivity against BackendStub: loading the list, reserving classes up to the
 * user's limit, joining one whose window is open, and the timer that marks reserved classes
 * joinable. Cards are bound straight from the adapter into new holders, so each check reads
 * current adapter data.
 */
package com.fennotra.news.view.groupclass

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.fennotra.news.BackendCase
import com.fennotra.news.R
import com.fennotra.news.model.GroupClass
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Instant
import java.time.temporal.ChronoUnit

class GroupClassTest : BackendCase() {
    @Test
    fun theListLoadsAndReservingAClassUpdatesItsCard() {
        val activity = synchronized(backend) {
            // The adapter holds 4 items right after launch and 3 once the list has loaded from the
            // stub.
            launch(GroupClassActivity::class.java).also { assertEquals(4, it.adapter.itemCount) }
        }
        val list = activity.view<RecyclerView>(R.id.vGroupClassList)
        fun card(position: Int) = activity.adapter.onCreateViewHolder(list, 0).also { activity.adapter.onBindViewHolder(it, position) }.itemView
        idleUntil { activity.adapter.itemCount == 3 }
        val interviews = card(1)
        assertEquals(listOf("Job interviews", "John", "Reserve"), texts(interviews).let { listOf(it[0], it[1], it[4]) })

        // Reserving raises the stub user's taken_group_classes to 2, and a card bound afterwards
        // also reads Reserved.
        click(interviews.findViewById<Button>(R.id.vAction))
        idleUntil { texts(interviews).last() == "Reserved" }
        assertEquals(JsonPrimitive(2), backend.user["taken_group_classes"])
        assertEquals("Reserved", texts(card(1)).last())

        val joinable = card(0)
        assertEquals("Join now", texts(joinable).last())
        click(joinable.findViewById<Button>(R.id.vAction))
        // Join now on the first card starts a view intent for the class's link.
        idleUntil { nextStarted(activity)?.dataString == "https://classes.example/group/1" }

        click(card(2).findViewById<Button>(R.id.vAction))
        // A further reservation is refused with the limit message.
        idleUntil { lastToast() == "You have reached your group class limit" }
    }

    @Test
    fun theTimerMarksReservedClassesInsideTheirWindowJoinable() {
        // Only created, not resumed; the adapter is cleared and filled by hand.
        val controller = screen(GroupClassActivity::class.java).create()
        val adapter = controller.get().adapter
        // Whole-second ISO-8601 instants relative to now.
        fun at(minutes: Long) = Instant.now().plus(minutes, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString()
        val classes = listOf(
            GroupClass(id = 1, reserved = true, startOfJoiningWindow = at(-5), endOfJoiningWindow = at(40)),
            GroupClass(id = 2, reserved = true, startOfJoiningWindow = at(55), endOfJoiningWindow = at(105)),
            GroupClass(id = 3, reserved = false, startOfJoiningWindow = at(-5), endOfJoiningWindow = at(40)))
        adapter.clean()
        adapter.add(classes)
        adapter.timerTik()
        // Only class 1 is both reserved and inside its window; class 2 opens in 55 minutes, and
        // class 3 is not reserved.
        assertEquals(listOf(true, false, false), classes.map { it.canJoin })
    }
}
