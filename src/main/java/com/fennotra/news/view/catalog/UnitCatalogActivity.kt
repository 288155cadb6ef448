/*
 * Hosts a catalog screen with up to three swipeable tabs and picks the starting tab from either an
 * intent extra or a deep-link URI. After the layout is set, onCreate subscribes to bus events that
 * rebuild the tabs on connectivity changes, lock swiping while a filter is shown and handle unit
 * clicks. It then installs the pager adapter and chooses the starting tab. Deep links that target
 * content inside a tab post a bus event after a short delay that follows the page change. Clicking
 * an inactive unit activates it through a request while fewer than three units are active, and
 * otherwise opens a goal-activation dialog.
 */
package com.fennotra.news.view.catalog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.fennotra.news.R
import com.fennotra.news.mixin.BusProvider
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.NetworkHelper
import com.fennotra.news.mixin.executeRequest
import com.fennotra.news.mixin.guideOrLH
import com.fennotra.news.mixin.postDelayed
import com.fennotra.news.mixin.tryLaunch
import com.fennotra.news.model.CatalogEvent
import com.fennotra.news.model.CurriculumId
import com.fennotra.news.model.FilterStateChanged
import com.fennotra.news.model.InternetStateChanged
import com.fennotra.news.model.TrackEvent
import com.fennotra.news.view.base.VoxyDrawerActivity
import com.fennotra.news.view.realMedia.RealMediaFragment

import kotlinx.android.synthetic.main.activity_catalog.*

class UnitCatalogActivity : VoxyDrawerActivity() {

    companion object {

        /**
         * Intent extra key. newInstance always sets it, even to an empty string, so an intent
         * built there goes through moveByExtra and skips deep-link handling.
         */
        const val TAB_TO_OPEN_TITLE = "TAB_TO_OPEN"

        const val TAB_TO_OPEN_UNITS = "units"

        const val TAB_TO_OPEN_COURSES = "courses"

        const val TAB_TO_OPEN_REAL_MEDIA = "real-media"

        /**
         * @param tabToOpen tab which activity should open: [TAB_TO_OPEN_UNITS] or [TAB_TO_OPEN_COURSES].
         * Any other value opens the first tab.
         */
        fun newInstance(context: Context, tabToOpen: String = ""): Intent {
            val intent = Intent(context, UnitCatalogActivity::class.java)
            intent.putExtra(TAB_TO_OPEN_TITLE, tabToOpen)
            return intent
        }
    }

    var tabToOpen = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the activity is already finishing once super.onCreate returns, the layout,
        // subscriptions and adapter are all skipped.
        if (isFinishing) {
            return
        }

        setContentView(R.layout.activity_catalog)
        title = getString(R.string.catalog)

        tryLaunch(this, {}, {}, {})

        // The tab count depends on connectivity, so the adapter is refreshed and the tab strip
        // rebuilt whenever connectivity changes.
        bus.subscribe(InternetStateChanged::class) {
            vViewPager.adapter?.notifyDataSetChanged()
            vSlidingTabs.setupWithViewPager(vViewPager)
        }

        bus.subscribe(TrackEvent.UnitItemClickEvent::class) {
            onCatalogItemClicked(it.isActive, it.id, it.curriculumId)
        }

        bus.subscribe(FilterStateChanged::class) {
            // Swiping is disabled while the filter is visible and enabled again when it hides.
            vViewPager.setSwipeable(!it.visible)
        }

        vViewPager.adapter = CatalogPagerAdapter(supportFragmentManager)
        // A limit of 3 keeps every page of the three-tab adapter alive once it has been created.
        vViewPager.offscreenPageLimit = 3
        vSlidingTabs.setupWithViewPager(vViewPager)

        // we can navigate by intent extra or by web link
        if (intent.hasExtra(TAB_TO_OPEN_TITLE)) {
            moveByExtra()
        } else {
            moveByLink()
        }
    }

    private fun moveByExtra() {
        // Index 1 is the units tab. Courses uses the last index, which is 2 online but 0 offline,
        // where only one tab exists. Any other value, including real-media, lands on the first
        // tab.
        when (intent.getStringExtra(TAB_TO_OPEN_TITLE)) {
            TAB_TO_OPEN_UNITS -> vViewPager.setCurrentItem(1, true)
            TAB_TO_OPEN_COURSES -> vViewPager.setCurrentItem(vViewPager.adapter!!.count - 1, true)
            else -> vViewPager.setCurrentItem(0)
        }
    }

    private fun moveByLink() {
        val uri = intent.data

        processDeepLink(uri) {
            // Example: the path /x/catalog/units/abc has the segments [x, catalog, units, abc], so
            // it selects tab 1 and after 100 ms posts SwipeUnit(abc). An unknown third segment
            // changes nothing.
            if (uri?.pathSegments != null && uri.pathSegments.size >= 3 && uri.pathSegments[1] == "catalog") {
                when (uri.pathSegments[2]) {
                    TAB_TO_OPEN_UNITS -> {
                        vViewPager.setCurrentItem(1, true)
                        if (uri.pathSegments.size > 3) {
                            // Press on internal tabs
                            postDelayed(100) {
                                BusProvider.post(CatalogEvent.SwipeUnit(uri.pathSegments[3]))
                            }
                        }
                    }
                    TAB_TO_OPEN_COURSES -> {
                        vViewPager.setCurrentItem(vViewPager.adapter!!.count - 1, true)
                        // if there are more params, open concrete course
                        if (uri.pathSegments.size > 3) {
                            postDelayed(100) {
                                // A fourth segment that is not a number opens the tab alone.
                                uri.pathSegments[3].toIntOrNull()?.let { BusProvider.post(CatalogEvent.SwipeCurriculumEvent(it)) }
                            }
                        }
                    }
                    TAB_TO_OPEN_REAL_MEDIA -> {
                        vViewPager.setCurrentItem(0)
                        // The media type comes from the query string rather than the path. Without
                        // it, only the first tab is selected.
                        val mediaType = uri.getQueryParameter("media_type")
                        if (mediaType != null) {
                            postDelayed(100) {
                                BusProvider.post(CatalogEvent.SwipeRealMedia(mediaType))
                            }
                        }
                    }
                }
            }
            // This is checked separately from the catalog branch. A path that starts with
            // activities and has at least three segments selects the first tab, and a fourth
            // segment is posted as an explore click after 500 ms.
            if (uri?.pathSegments != null && uri.pathSegments.size >= 3 && uri.pathSegments[0] == "activities") {
                vViewPager.setCurrentItem(0)
                if (uri.pathSegments.size > 3) {
                    vViewPager.postDelayed({
                        BusProvider.post(CatalogEvent.ExploreItemClicked(uri.pathSegments[3]))
                    }, 500)
                }
            }
        }
    }

    private fun onCatalogItemClicked(isActive: Boolean, id: Int, curriculumId: Int?) {
        if (isActive) {
            openUnit(id)
        } else {
            // Example: with 2 active units, the request activates this one, and only on success a
            // toast is shown and the unit opens. With 3 or more, the dialog receives the unit id
            // and, when it is present, the curriculum id.
            if (Interactors.cacheManager.activeUnits.size < 3) {
                executeRequest(this,
                        Interactors.client.setActiveTrack(id, CurriculumId(curriculumId)),
                        {
                            Toast.makeText(this, R.string.new_unit_activated, Toast.LENGTH_SHORT).show()
                            openUnit(id)
                        })
            } else {
                val args = Bundle()
                args.putInt(ActivateGoalDialogFragment.KEY_ACTIVATE_UNIT, id)
                curriculumId?.also { args.putInt(ActivateGoalDialogFragment.KEY_ACTIVATE_CURRICULUM, it) }

                val dialog = ActivateGoalDialogFragment()
                dialog.arguments = args
                dialog.show(supportFragmentManager, ActivateGoalDialogFragment.TAG_DIALOG)
            }
        }
    }

    private fun openUnit(unitId: Int) {
        val intent = guideOrLH(this).putExtra("unit", unitId)
        // With CLEAR_TOP, if the target activity already runs in this task, the activities above
        // it are closed instead of a new copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    private inner class CatalogPagerAdapter(fm: FragmentManager)
            : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * The fragments are built once, together with the adapter. Their order fixes the indices
         * used for navigation: 0 is real media, 1 is units and 2 is courses.
         */
        private val items = listOf(
                R.string.real_media to RealMediaFragment.newInstance(),
                R.string.units to UnitCatalogFragment.newInstance(),
                R.string.publicCoursesDisplayName to CurriculumCatalogFragment.newInstance())

        /**
         * Offline, only the first tab, real media, is exposed.
         */
        override fun getCount() = if (!NetworkHelper.isOnline()) 1 else items.size

        override fun getItem(position: Int) = items[position].second

        override fun getPageTitle(position: Int) = getString(items[position].first)
    }
}
