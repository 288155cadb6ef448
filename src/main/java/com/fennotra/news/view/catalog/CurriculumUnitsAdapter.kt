/*
 * Builds one row view for each unit (a Goal) of a single curriculum. getView inflates a new row,
 * fills it through UnitViewHolder, then sets the action button and the icon. The button state
 * comes from the active, unavailable and complete flags, checked in that order with later checks
 * overriding earlier ones. A click posts a TrackEvent on RxBus that carries the curriculum id.
 */
package com.fennotra.news.view.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fennotra.news.AppController
import com.fennotra.news.R
import com.fennotra.news.mixin.ImageInteractor
import com.fennotra.news.mixin.RxBus
import com.fennotra.news.model.Curriculum
import com.fennotra.news.model.CurriculumStatus
import com.fennotra.news.model.Goal
import com.fennotra.news.model.TrackEvent
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Units are read from curriculum.units at construction; count and every position index into that
 * list.
 */
class CurriculumUnitsAdapter(private val curriculum: Curriculum) {

    private val mLayoutInflater: LayoutInflater
    private val units: List<Goal> = curriculum.units
    val count: Int
        get() = units.size

    init {
        // The inflater is taken from AppController.get() rather than from the parent view.
        mLayoutInflater = LayoutInflater.from(AppController.get())
    }

    fun getUnits(): List<Goal> {
        return units
    }

    /**
     * Positions outside 0 until count throw IndexOutOfBoundsException.
     */
    fun getItem(position: Int): Goal {
        return units[position]
    }

    /**
     * Rows are not recycled: each call inflates a new layout and builds a new holder.
     */
    fun getView(position: Int, parent: ViewGroup): View {
        val convertView = mLayoutInflater.inflate(R.layout.adapter_unit_catalog_parent_item, parent, false)
        val viewHolder = UnitViewHolder(convertView)

        val unit = getItem(position)

        viewHolder.description.text = unit.description

        setActivateButtonState(unit, viewHolder.unitActivateButton)
        setGroupIcon(viewHolder, unit)
        viewHolder.name.text = unit.displayName


        return convertView
    }

    private fun setActivateButtonState(goal: Goal, activateButton: Button) {
        // The click reads the first progress entry's unitId, so goal.progresses needs at least one
        // entry when the button is tapped.
        activateButton.onClick{
            RxBus.post(TrackEvent.UnitItemClickEvent(goal.isActive, goal.progresses.get(0).unitId, curriculum.id))
        }
        // Start from the enabled Activate state in the primary color; the checks below override
        // it.
        activateButton.setEnabled(true)
        activateButton.setText(R.string.activateGoal)
        activateButton.setTextColor(ContextCompat.getColor(activateButton.getContext(), R.color.primary))

        if (goal.isActive) {
            // Active only changes the label; the button stays enabled with the primary color.
            activateButton.setText(R.string.activated)
        }

        // Unavailable overrides active: the button is disabled, shows Locked and turns gray.
        if (goal.isUnavailable) {
            activateButton.setEnabled(false)
            activateButton.setText(R.string.locked)
            activateButton.setTextColor(
                    ContextCompat.getColor(
                            activateButton.getContext(),
                            R.color.voxy_gray
                    )
            )
        }

        // Complete is checked last, so it wins: a goal that is both complete and unavailable ends
        // up enabled with the retake label.
        if (goal.isComplete) {
            activateButton.setEnabled(true)
            activateButton.setText(R.string.retake_this_goal)
            // Green is used only when the whole curriculum is completed; otherwise the text keeps
            // the primary color.
            if (curriculum.status == CurriculumStatus.COMPLETED){
                activateButton.setTextColor(
                        ContextCompat.getColor(
                                activateButton.getContext(),
                                R.color.bubble_green_color_dark
                        )
                )
            } else {
                activateButton.setTextColor(
                        ContextCompat.getColor(
                                activateButton.getContext(),
                                R.color.primary
                        )
                )
            }
        }
    }

    private fun setGroupIcon(unitViewHolder: UnitViewHolder, goal: Goal) {
        // Completed units get a fixed check image instead of their own thumbnail; both calls pass
        // the same four flags.
        if (goal.isComplete) {
            ImageInteractor.setImage( "https://crud-assets.s3.amazonaws.com/unit-icons/green_check/full_color.png",
                    unitViewHolder.icon, false, false, false, true)
        } else {
            ImageInteractor.setImage( goal.thumbnailImage,
                    unitViewHolder.icon, false, false, false, true)
        }

    }

    /**
     * Looks up the row's four views once for each inflated row.
     */
    class UnitViewHolder(
            view: View
    ) {
        var icon: ImageView
        var name: TextView
        var description: TextView
        var unitActivateButton: Button

        init {

            icon = view.findViewById(R.id.img_skill_units_catalog_icon)
            name = view
                    .findViewById(R.id.txt_skill_units_catalog_category)
            description = view
                    .findViewById(R.id.txt_skill_units_catalog_description)
            unitActivateButton = view
                    .findViewById(R.id.btn_skill_units_catalog_activate)
        }
    }
}
