/*
 * Reads the activity's viewModelStore on every invoke rather than capturing it once.
 */
package com.fennotra.news.view.learnerHome

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

// Supplies the activity's ViewModelStore
internal class LearnerHomeViewModelStore(
		private val activity: ComponentActivity
):()-> ViewModelStore {
	override fun invoke() = activity.viewModelStore
}
