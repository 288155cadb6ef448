/*
 * Reads the activity's default factory anew on every invoke, not once.
 */
package com.fennotra.news.view.learnerHome

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// Supplies the activity's default ViewModel factory
internal class LearnerHomeDefaultFactory(
		private val activity: ComponentActivity
):()-> ViewModelProvider.Factory {
	override fun invoke() = activity.defaultViewModelProviderFactory
}
