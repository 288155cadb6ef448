/*
 * Calls joinGroupClass on the class with the activity as receiver.
 */
package com.fennotra.news.view.learnerHome

import com.fennotra.news.model.GroupClass

internal suspend fun joinFromTimedValues(activity: LearnerHomeActivity, gc: GroupClass) {
		with(activity) { gc.joinGroupClass() }
}
