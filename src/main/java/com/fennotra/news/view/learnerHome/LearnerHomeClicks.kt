package com.fennotra.news.view.learnerHome

import com.fennotra.news.model.GroupClass
import com.fennotra.news.view.privateClasses.PrivateClassesTabActivity
import org.jetbrains.anko.browse

// Opens the user's private-class schedule.
internal fun privateClassScheduleClick(activity: LearnerHomeActivity) {
		activity.startActivity(PrivateClassesTabActivity.newInstance(activity, false))
}

// Opens the group class's lesson in a browser.
internal fun groupClassLessonClick(gc: GroupClass, activity: LearnerHomeActivity) {
		gc.supplement.lessonUrl?.let { activity.browse(it) }
}
