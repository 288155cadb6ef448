/*
 * Joins through joinGroupClass with the activity as receiver; the view is unused.
 */
package com.fennotra.news.view.learnerHome

import android.view.View
import com.fennotra.news.model.GroupClass

internal suspend fun joinFromGroupClassCard(
		activity: LearnerHomeActivity,
		gc: GroupClass,
		v: View
) { with(activity) { gc.joinGroupClass() } }
