/*
 * Loads the real-media list once when the view is created. It redraws whenever the data, a filter
 * or a selection changes. Each redraw rebuilds the adapter from the loaded items, so the filter
 * and the selection hold in whatever order they arrive.
 */
package com.fennotra.news.view.realMedia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.fennotra.news.R
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.executeRequest
import com.fennotra.news.model.CatalogEvent
import com.fennotra.news.model.RealMedia
import com.fennotra.news.view.base.VoxyFragment

/** The real-media items; a deep link may show one media type only, or select an item. */
class RealMediaFragment : VoxyFragment() {
    private lateinit var listView: ListView
    /**
     * Null until the request answers; show does nothing before then, and any filter or selection
     * set meanwhile applies at the first draw.
     */
    private var items: List<RealMedia>? = null
    private var mediaType: String? = null
    private var selectedId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_catalog_goals, container, false)
        listView = layout.findViewById(vn.edu.topicanative.android.R.id.list)
        listView.emptyView = layout.findViewById(R.id.empty)
        // Single choice lets setItemChecked mark the selected row, which the activated row layout
        // highlights.
        listView.choiceMode = AbsListView.CHOICE_MODE_SINGLE

        executeRequest(this, Interactors.client.realMedia(), {
            // A null body is treated as an empty list.
            items = it?.results.orEmpty()
            show()
        }, {
            // The toast is skipped when the fragment is no longer attached to an activity.
            activity?.let { Toast.makeText(it, R.string.failedToConnect, Toast.LENGTH_SHORT).show() }
        })

        bus.subscribe(CatalogEvent.SwipeRealMedia::class) {
            mediaType = it.slug
            show()
        }
        bus.subscribe(CatalogEvent.ExploreItemClicked::class) {
            selectedId = it.id
            show()
        }
        return layout
    }

    /** Lists the loaded items of the chosen type and checks the selected one. */
    private fun show() {
        // Example: with mediaType "video", only items whose mediaType is "video" are listed; a
        // null type lists them all.
        val shown = (items ?: return).filter { mediaType == null || it.mediaType == mediaType }
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_activated_1, shown.map { it.title })
        val index = shown.indexOfFirst { it.id == selectedId }
        if (index >= 0) {
            listView.setItemChecked(index, true)
            listView.setSelection(index)
        }
    }

    companion object {
        fun newInstance() = RealMediaFragment()
    }
}
