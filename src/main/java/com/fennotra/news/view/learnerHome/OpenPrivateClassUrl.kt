package com.fennotra.news.view.learnerHome

import android.view.View
import com.fennotra.news.model.PrivateClass
import org.jetbrains.anko.browse

// Opens the private class's join link in a browser; the clicked view is unused.
internal fun openPrivateClassUrl(activity: LearnerHomeActivity, pc: PrivateClass, v: View) {
		// Anko's browse returns false rather than throwing when no app handles the link.
		activity.browse(pc.joinUrl)
}
