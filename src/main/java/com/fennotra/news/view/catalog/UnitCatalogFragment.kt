/*
 * Shows the unit catalog: placeholder rows stay until a units request returns, then the adapter is
 * filled from the results, or a toast and an empty list are shown on failure. A SwipeUnit event on
 * the bus stores a unit id, and the next successful response scrolls to that unit and clears it.
 */
package com.fennotra.news.view.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Toast

import com.fennotra.news.R
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.executeRequest
import com.fennotra.news.model.CatalogEvent
import com.fennotra.news.model.Goal
import com.fennotra.news.view.base.VoxyFragment

class UnitCatalogFragment : VoxyFragment() {

    private lateinit var mListView: ListView
    private lateinit var adapter: UnitCatalogAdapter
    /**
     * Read only in the success callback, so an id that arrives after the response waits for the
     * next one.
     */
    private var deepLinkUnitId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_catalog_goals, container, false)
        mListView = layout.findViewById(vn.edu.topicanative.android.R.id.list)
        // Stays hidden while the five initial placeholders count as rows.
        mListView.emptyView = layout.findViewById(R.id.empty)

        adapter = UnitCatalogAdapter()
        mListView.adapter = adapter

        // Make a network call to fetch units
        executeRequest(this, Interactors.client.getUnits("True"), {
            updateContent(it?.results)

            // Scroll to the unit requested by a pending deep link
            deepLinkUnitId?.let {
                val index = adapter.goals.indexOfFirst { it?.id == deepLinkUnitId }
                mListView.setSelection(index)
                deepLinkUnitId = null
            }

        }, {
            activity?.apply {
                Toast.makeText(this, R.string.failedToConnect, Toast.LENGTH_SHORT).show()
            }
            // Swapping the placeholders for an empty list lets the empty view appear.
            updateContent(null)
        })

        with(bus) {
            subscribe(CatalogEvent.SwipeUnit::class) {
                deepLinkUnitId = it.id
            }
        }

        return layout
    }

    private fun updateContent(unitList: List<Goal>?) {
        adapter.updateGoals(unitList ?: listOf())
    }

    companion object {
        fun newInstance(): UnitCatalogFragment {
            return UnitCatalogFragment()
        }
    }
}
