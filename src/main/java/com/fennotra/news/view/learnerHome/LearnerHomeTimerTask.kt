package com.fennotra.news.view.learnerHome

import java.util.TimerTask

// Refreshes the activity's time-dependent values on the UI thread
internal class LearnerHomeTimerTask(
		private val activity: LearnerHomeActivity
) : TimerTask() {
	/**
	 * Runs on the timer thread, so the update is posted to the UI thread.
	 */
	override fun run() { activity.runOnUiThread { activity.updateTimedValues() } }
}
