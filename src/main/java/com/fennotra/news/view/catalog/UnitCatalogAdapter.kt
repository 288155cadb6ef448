/*
 * Feeds a ListView of goals, one row per entry: a null entry draws a loading skeleton, and a goal
 * draws its name, description, rounded thumbnail and an activate button. The list starts as five
 * nulls, so placeholder rows show before any data arrives. updateGoals swaps in the real list and
 * redraws, and each button posts a TrackEvent on RxBus when tapped.
 */
package com.fennotra.news.view.catalog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fennotra.news.R
import com.fennotra.news.mixin.ImageInteractor
import com.fennotra.news.mixin.RxBus
import com.fennotra.news.mixin.disableSkeleton
import com.fennotra.news.mixin.enableSkeleton
import com.fennotra.news.model.Goal
import com.fennotra.news.model.TrackEvent

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The entries are nullable so placeholders and real goals can share one list.
 */
class UnitCatalogAdapter(var goals: List<Goal?> = arrayOfNulls<Goal?>(5).toList()) : BaseAdapter() {

    /**
     * Holds the row's subviews, looked up by id; a new one is filled on every getView call rather
     * than stored on the row.
     */
    private class ParentViewHolder {
        var iconContainer: FrameLayout? = null
        var icon: ImageView? = null
        var category: TextView? = null
        var description: TextView? = null
        var activate: Button? = null
        var contentContainer: ViewGroup? = null
    }

    override fun getCount(): Int = goals.count()
    override fun getItem(position: Int): Goal? = goals[position]
    override fun getItemId(position: Int): Long = 0


    /**
     * Reuses oldConvertView when the list passes one back, otherwise inflates a row without
     * attaching it, since the ListView attaches rows itself.
     */
    override fun getView(position: Int, oldConvertView: View?, parent: ViewGroup): View {
        val holder = ParentViewHolder()
        val convertView: View = oldConvertView ?: with(parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater) {
            inflate(R.layout.adapter_unit_catalog_parent_item, parent, false)
        }

        with(holder) {
            icon = convertView.findViewById(R.id.img_skill_units_catalog_icon)
            iconContainer = convertView.findViewById(R.id.img_skill_units_catalog_icon_container)
            category = convertView.findViewById(R.id.txt_skill_units_catalog_category)
            description = convertView.findViewById(R.id.txt_skill_units_catalog_description)
            activate = convertView.findViewById(R.id.btn_skill_units_catalog_activate)
            contentContainer = convertView.findViewById(R.id.adaptar_unit_catalog_linear_layout_child)
        }
        // Inside this block, this is the item at position, so this@with below means the goal, not
        // the view being set up.
        with(getItem(position)) {
            if (this == null) {
                // Placeholder rows show a loading skeleton instead of content
                // The icon itself is left out of the skeleton inside its container.
                holder.iconContainer!!.enableSkeleton(excludeIds = listOf(R.id.img_skill_units_catalog_icon))
                holder.contentContainer!!.enableSkeleton()
                return convertView
            } else {
                // Skeletons are switched off because a recycled row may still carry one from when
                // it showed a placeholder.
                holder.iconContainer!!.disableSkeleton()
                holder.contentContainer!!.disableSkeleton()
                holder.activate!!.apply {
                    isEnabled = true
                    setTextColor(ContextCompat.getColor(context, R.color.primary))
                    setText(if (this@with.isActive) R.string.activated else R.string.activateGoal)
                    // Reads the unitId of the first progress, so each goal shown needs at least
                    // one entry in progresses.
                    onClick { RxBus.post(TrackEvent.UnitItemClickEvent(this@with.isActive, this@with.progresses[0].unitId)) }

                }
                holder.category!!.apply {
                    setText(this@with.displayName)
                }
                holder.description!!.apply {
                    setText(this@with.description)
                }
                holder.icon!!.apply {
                    ImageInteractor.setImage(this@with.thumbnailImage, this, rounded = true)
                }
            }
            return convertView
        }
    }

    /**
     * Takes a non-null list, so no placeholder rows remain afterwards; an empty list leaves zero
     * rows.
     */
    fun updateGoals(goals: List<Goal>) {
        this.goals = goals
        notifyDataSetChanged()
    }
}
