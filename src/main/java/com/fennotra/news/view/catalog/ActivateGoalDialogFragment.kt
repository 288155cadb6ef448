package com.fennotra.news.view.catalog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.fennotra.news.R
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.executeRequest
import com.fennotra.news.mixin.guideOrLH
import com.fennotra.news.model.CurriculumId
import com.fennotra.news.model.UnitProgress
import com.fennotra.news.view.base.VoxyDialogFragment
import com.fennotra.news.view.base.VoxyProgressDialog

/**
 * Dialog that lists up to three of the user's active units, each with a remove button; tapping one
 * deletes that unit's track and then activates the unit named in the arguments.
 */
class ActivateGoalDialogFragment : VoxyDialogFragment() {

    /**
     * Created only in showProgressDialog; the failure callbacks dismiss it with !!, so they rely
     * on a button tap having shown it first.
     */
    private var mProgressDialog: VoxyProgressDialog? = null
    /**
     * Set by the tapped row's listener before removeTrackRequest reads it with !!.
     */
    private var unitToDelete: UnitProgress? = null
    private var unitIdToActivate: Int = 0
    /**
     * Stays null when the caller leaves out KEY_ACTIVATE_CURRICULUM, and CurriculumId is then
     * built from null.
     */
    private var curriculumId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val v = inflater.inflate(R.layout.dialog_activate_goals_fragment, container, false)

        // getInt yields 0 when the key is absent, so an omitted unit id becomes 0 rather than
        // failing here.
        unitIdToActivate = requireArguments().getInt(KEY_ACTIVATE_UNIT)

        if (requireArguments().containsKey(KEY_ACTIVATE_CURRICULUM)) {
            curriculumId = requireArguments().getInt(KEY_ACTIVATE_CURRICULUM)
        }

        // Only the first three entries get rows; any further entries are not shown.
        val userProgress = Interactors.cacheManager.activeUnits

        dialog?.setTitle(getString(R.string.notSoFast))

        val nevermindBtn = v.findViewById<View>(R.id.btn_goal_nevermind)
        nevermindBtn.setOnClickListener {
            dismiss()
        }

        // With no active units there is nothing to swap out, so the dialog closes after a toast;
        // the view is still returned because onCreateView must return one.
        if (userProgress.isEmpty()) {
            Toast.makeText(requireActivity(), R.string.error_something_wrong, Toast.LENGTH_SHORT).show()
            dismiss()
            return v
        }

        val unitTitleOneText = v.findViewById<TextView>(R.id.txt_goal_title_one)
        unitTitleOneText.text = userProgress[0].unitTitle

        val unitOneRemoveButton = v.findViewById<Button>(R.id.btn_goal_remove_one)
        unitOneRemoveButton.setOnClickListener(ShuffleGoalOnClickListener(userProgress[0]))

        // Each early return leaves the later rows unbound; with two units, for example, the third
        // row keeps its layout defaults and has no click listener.
        if (userProgress.size == 1)
            return v

        val unitTitleTwoText = v.findViewById<TextView>(R.id.txt_goal_title_two)
        unitTitleTwoText.text = userProgress[1].unitTitle

        val unitTwoRemoveButton = v.findViewById<Button>(R.id.btn_goal_remove_two)
        unitTwoRemoveButton.setOnClickListener(ShuffleGoalOnClickListener(userProgress[1]))

        if (userProgress.size == 2)
            return v

        val unitTitleThreeText = v.findViewById<TextView>(R.id.txt_goal_title_three)
        unitTitleThreeText.text = userProgress[2].unitTitle

        val unitThreeRemoveButton = v.findViewById<Button>(R.id.btn_goal_remove_three)
        unitThreeRemoveButton.setOnClickListener(ShuffleGoalOnClickListener(userProgress[2]))

        return v
    }

    /**
     * The wait dialog stays up through both chained requests until one of the failure paths
     * dismisses it.
     */
    private fun shuffleGoals() {
        showProgressDialog()
        removeTrackRequest()
    }

    // Frees a slot by removing the chosen unit, then activates the new one
    private fun removeTrackRequest() {
        // The add request is started only from this success callback, so a failed delete never
        // activates the new unit.
        executeRequest(
                Interactors.client.deleteActiveTrack(unitToDelete!!.unitId, unitToDelete!!.trackId),
                { addTrackRequest() },
                {
                    Toast.makeText(requireActivity(), R.string.error_try_again_later, Toast.LENGTH_SHORT).show()
                    mProgressDialog!!.dismiss()
                }
        )
    }

    private fun addTrackRequest() {
        executeRequest(
                Interactors.client.setActiveTrack(unitIdToActivate, CurriculumId(curriculumId)),
                {
                    // Uses the nullable activity for this toast, while the navigation below uses
                    // requireActivity.
                    Toast.makeText(activity, getString(R.string.new_unit_activated), Toast.LENGTH_LONG).show()

                    val startLearnerActivity = guideOrLH(requireActivity())
                    startLearnerActivity.putExtra("unit", unitIdToActivate)
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity
                    // and clears the activities above it.
                    startLearnerActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    requireActivity().startActivity(startLearnerActivity)
                },
                {
                    Toast.makeText(requireActivity(), R.string.error_try_again_later, Toast.LENGTH_SHORT).show()
                    mProgressDialog!!.dismiss()
                },
                onError = {
                    val msg = it?.message ?: getString(R.string.error_try_again_later)
                    Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                    mProgressDialog!!.dismiss()
                }
        )
    }

    /**
     * Inner so that onClick can write the enclosing fragment's unitToDelete.
     */
    inner class ShuffleGoalOnClickListener(private val unitProgress: UnitProgress) : View.OnClickListener {

        override fun onClick(v: View) {
            // Recorded before the requests start, because the delete request reads it.
            unitToDelete = unitProgress
            shuffleGoals()
        }

    }

    private fun showProgressDialog() {

        val arguments = Bundle()
        // Passes the wait text as the progress dialog's argument under the key "KEY_MESSAGE".
        arguments.putString("KEY_MESSAGE", getString(R.string.pleasewait))

        mProgressDialog = VoxyProgressDialog()
        mProgressDialog!!.arguments = arguments
        mProgressDialog!!.show(fragmentManager!!, TAG_DIALOG)
    }

    companion object {

        /**
         * Argument keys the caller fills; the curriculum entry is optional and checked with
         * containsKey.
         */
        const val KEY_ACTIVATE_UNIT = "KEY_ACTIVATE_UNIT"
        const val KEY_ACTIVATE_CURRICULUM = "KEY_ACTIVATE_CURRICULUM"
        const val TAG_DIALOG = "TAG_DIALOG"
    }
}
