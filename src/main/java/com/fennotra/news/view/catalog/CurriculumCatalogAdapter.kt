/*
 * Feeds an expandable list with curriculum rows grouped under titles. A null row is drawn as a
 * skeleton; any other row gets an activate button styled by its status, and a name that opens or
 * closes an inline list of units. Tapping the name loads the units from the client the first time,
 * keeps them on the Curriculum, flips isExpanded and rebuilds the unit views through
 * setUnitsExpanded. Tapping the activate button enrolls on the IO dispatcher, fetches the
 * curriculum again, swaps it into groups through updateItem, refreshes the list and replays the
 * name click. Expansion flags and loaded units live on the shared Curriculum objects, so every
 * rebind redraws a row from them.
 */
package com.fennotra.news.view.catalog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.eudycontreras.boneslibrary.properties.MutableColor
import com.fennotra.news.R
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.disableSkeleton
import com.fennotra.news.mixin.enableSkeleton
import com.fennotra.news.mixin.executeRequest
import com.fennotra.news.mixin.fromJson
import com.fennotra.news.mixin.gone
import com.fennotra.news.mixin.visible
import com.fennotra.news.model.Curriculum
import com.fennotra.news.model.CurriculumStatus
import com.fennotra.news.model.ErrorResponse
import kotlinx.coroutines.withContext
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast

/**
 * groups is held by reference, and updateItem writes into each title's items list, so those lists
 * must allow replacement.
 */
class CurriculumCatalogAdapter(private val groups: List<CurriculumTitle>) : BaseExpandableListAdapter() {

    override fun getGroup(groupPosition: Int) = groups[groupPosition]

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {

        // Reuses the recycled header when one is given; otherwise it inflates one without
        // attaching it, because the list attaches it.
        @Suppress("NAME_SHADOWING")
        val convertView = convertView ?: (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.curicula_adapter_header, parent, false)

        convertView.findViewById<TextView>(R.id.header_tv).apply {

            // group headers are only shown when an "Assigned Courses" group exists
            groups.find { it.title == "Assigned Courses" }?.apply {
                // Once any group matches, every header shows its own title, not just the matching
                // one; when none matches, all headers are hidden.
                text = groups[groupPosition].title
            } ?: gone()
        }
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int) = groups[groupPosition].items.size

    override fun getChild(groupPosition: Int, childPosition: Int) = groups[groupPosition].items[childPosition]

    /**
     * Child ids are unique only within their group; hasStableIds returns false, so the list does
     * not rely on them.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val context = parent.context
        // A null entry in items stands for a row that is still loading and is drawn as a skeleton
        // below.
        val item: Curriculum? = getChild(groupPosition, childPosition)
        @Suppress("NAME_SHADOWING")
        val convertView = (convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.adapter_curriculum_catalog_parent_item, parent, false)) as ViewGroup
        val itemViewHolder = ItemViewHolder(convertView)

        val view = convertView.findViewById<ViewGroup>(R.id.adapter_curriculum_catalog_parent_item)

        if (item == null) {
            // Draws the row as a gray placeholder instead of binding data.
            enableSkeleton(view).setColor(MutableColor.fromColor(ContextCompat.getColor(context, R.color.gray)))
        } else {

            disableSkeleton(view)

            // onClick from the Anko coroutines package runs the handler as a coroutine, so the
            // suspend enrollment can be called here; the lambda runs only after the curriculum has
            // been fetched again.
            itemViewHolder.curriculumActivateButton.onClick {
                enrollUserInCurriculum(item, context) {
                    // simulating performClick
                    itemViewHolder.name.performClick()
                }
            }

            // Each branch sets the text, enabled state, background and text colour, because rows
            // are recycled and a skipped setting would keep the previous row's look; any other
            // status keeps whatever the view already had.
            when (item.status) {
                CurriculumStatus.NOT_ENROLLED -> {
                    itemViewHolder.curriculumActivateButton.setText(R.string.btn_curriculum_not_enroll)
                    itemViewHolder.curriculumActivateButton.isEnabled = true
                    itemViewHolder.curriculumActivateButton.setBackgroundResource(R.drawable.btn_material_with_border_and_background_as_primary_color)
                    itemViewHolder.curriculumActivateButton.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                }

                CurriculumStatus.ENROLLED -> {
                    itemViewHolder.curriculumActivateButton.setText(R.string.btn_curriculum_enroll)
                    itemViewHolder.curriculumActivateButton.isEnabled = false
                    itemViewHolder.curriculumActivateButton.setTextColor(ContextCompat.getColor(context, R.color.primary))
                    itemViewHolder.curriculumActivateButton.setBackgroundResource(R.drawable.btn_material_with_border)
                }

                CurriculumStatus.UNAVAILABLE -> {
                    itemViewHolder.curriculumActivateButton.setText(R.string.btn_curriculum_unavailable)
                    itemViewHolder.curriculumActivateButton.setBackgroundResource(R.drawable.btn_material_with_border_and_background_gray)
                    itemViewHolder.curriculumActivateButton.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                    itemViewHolder.curriculumActivateButton.isEnabled = false
                }
                CurriculumStatus.COMPLETED -> {
                    itemViewHolder.curriculumActivateButton.setText(R.string.btn_curriculum_completed)
                    itemViewHolder.curriculumActivateButton.isEnabled = false
                    itemViewHolder.curriculumActivateButton.setBackgroundResource(R.drawable.btn_material_without_border)
                    itemViewHolder.curriculumActivateButton.setTextColor(ContextCompat.getColor(context, R.color.bubble_green_color_dark))
                }
                else -> {}
            }

            itemViewHolder.name.text = item.name
            // Clears unit views from an earlier binding, since setUnitsExpanded adds views without
            // removing old ones.
            itemViewHolder.unitsListView.removeAllViews()

            itemViewHolder.name.onClick {
                // The row's current item: an enrolment replaces it before replaying this click.
                @Suppress("NAME_SHADOWING") val item = getChild(groupPosition, childPosition)
                if (item.units.isEmpty()) {
                    itemViewHolder.progress.visible()
                    context.executeRequest(Interactors.client.getCurriculumUnit(item.id), { res ->
                        itemViewHolder.progress.gone()
                        // Keeping the units on the item means later taps skip the request and only
                        // flip the expansion.
                        item.units = res!!.results
                        item.isExpanded = !item.isExpanded

                        setUnitsExpanded(itemViewHolder, item)
                    })
                } else {
                    item.isExpanded = !item.isExpanded

                    setUnitsExpanded(itemViewHolder, item)
                }
            }
            // Rebuilds the units to match item.isExpanded, so an open curriculum stays open when
            // its row is bound again.
            setUnitsExpanded(itemViewHolder, item)
        }

        return convertView
    }

    /**
     * Builds a CurriculumUnitsAdapter over the item and, when the item is expanded, appends one
     * view per unit to unitsListView. When collapsed it only clears the list.
     */
    private fun setUnitsExpanded(itemViewHolder: ItemViewHolder, item: Curriculum) {
        val curriculumUnitsAdapter = CurriculumUnitsAdapter(item)
        if (item.isExpanded) {
            curriculumUnitsAdapter.apply {
                for (i in 0 until count) {

                    val view = this.getView(i, itemViewHolder.unitsListView)

                    // Units of an UNAVAILABLE curriculum lose their activate button.
                    if (item.status == CurriculumStatus.UNAVAILABLE) {
                        view.findViewById<View>(R.id.btn_skill_units_catalog_activate).gone()
                    }

                    itemViewHolder.unitsListView.addView(view)
                }
            }
        } else {
            itemViewHolder.unitsListView.removeAllViews()
        }
    }

    /**
     * The requests block on execute(), so they run on the IO dispatcher, and toasts and list
     * updates switch back to main. If the second fetch returns no body, the method ends with no
     * toast. An error body is parsed as ErrorResponse, and its message is shown unless blank. Any
     * thrown exception ends in the generic error toast.
     */
    private suspend fun enrollUserInCurriculum(item: Curriculum, context: Context, onEnrolled: () -> Unit) {
        withContext(Interactors.iCoroutine.IO) {
            runCatching {
                val response = Interactors.client.enrollUserInCurricula(item.id).execute()
                if (response.isSuccessful) {
                    val curriculum = Interactors.client.getCurriculum(item.id).execute().body() ?: return@runCatching
                    withContext(Interactors.iCoroutine.main) {
                        context.toast("Curriculum enrolled")
                        // updateItem runs before notifyDataSetChanged so the rebind reads the new
                        // item, and onEnrolled runs last so the replayed click gets the replaced
                        // item from getChild.
                        updateItem(item, curriculum)
                        notifyDataSetChanged()
                        onEnrolled()
                    }
                } else {
                    response.errorBody()!!.run {
                        string().fromJson<ErrorResponse>().let {
                            withContext(Interactors.iCoroutine.main) {
                                context.toast(if (it.message.isBlank()) context.getString(R.string.error_something_wrong) else it.message)
                            }
                        }
                    }
                }
            }.onFailure {
                withContext(Interactors.iCoroutine.main) {
                    context.toast(R.string.error_something_wrong)
                }
            }
        }
    }

    /**
     * Folds over groups carrying -1 until a title's items contains the item, compared by equals,
     * then carries that index unchanged, so only the first match is replaced. Example: groups [[a,
     * b], [c]] with item c gives -1 for the first title, then index 0 in the second, where c
     * becomes newItem; the result is 0.
     */
    private fun updateItem(item: Curriculum, newItem: Curriculum) =
        groups.fold(-1) { acc, titleItem ->
            if (acc == -1) {
                titleItem.items!!.indexOf(item).also { index ->
                    if (index != -1) {
                        titleItem.items!![index] = newItem
                    }
                }
            } else acc
        }

    override fun getGroupCount() = groups.size

    override fun hasStableIds() = false
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    /**
     * Searches by id in group order and returns the first match as (group, child). With no match
     * it returns 0 to 0, the same pair as the first row of the first group.
     */
    fun getPosition(curriculumId: Int): Pair<Int, Int> {
        groups.forEachIndexed { groupIndex, catalogTitle ->
            catalogTitle.items.forEachIndexed { childIndex, catalogItem ->
                if (catalogItem.id == curriculumId) {
                    return groupIndex to childIndex
                }
            }
        }
        return 0 to 0
    }
}
