/*
 * Checks the real-media list that deep links open: each test opens a link, takes the list from the
 * single RealMediaFragment in the resulting UnitCatalogActivity, waits on a list condition, then
 * asserts the item titles in order.
 */
package com.fennotra.news.view.realMedia

import android.widget.ListView
import com.fennotra.news.BackendCase
import com.fennotra.news.view.catalog.UnitCatalogActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class RealMediaTest : BackendCase() {
    private fun list(path: String): ListView {
        val activity = open("https://web.test$path") as UnitCatalogActivity
        // single() fails the test when the activity holds no RealMediaFragment or more than one.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<RealMediaFragment>().single()
        return fragment.requireView().findViewById(vn.edu.topicanative.android.R.id.list)!!
    }

    /**
     * Each item is cast to String, so an adapter that holds any other item type throws here.
     */
    private fun ListView.titles() = (0 until count).map { getItemAtPosition(it) as String }

    @Test
    fun aMediaTypeLinkShowsThatTypeOnly() {
        val list = list("/en/catalog/real-media?media_type=video")
        // Two items is the count that the video filter should leave, so the titles are checked
        // only after filtering has happened.
        idleUntil { list.adapter?.count == 2 }
        assertEquals(listOf("Morning news", "Street interviews"), list.titles())
    }

    @Test
    fun anActivityLinkSelectsThatItem() {
        val list = list("/activities/en/podcasts/m3")
        // Position 2 is the third entry, "Weekly digest" in the expected order below.
        idleUntil { list.checkedItemPosition == 2 }
        assertEquals(listOf("Morning news", "City podcast", "Weekly digest", "Street interviews"), list.titles())
    }
}
