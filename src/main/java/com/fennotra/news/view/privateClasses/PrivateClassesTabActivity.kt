/*
 * Opens the private classes screen in finder or schedule mode, chosen by a boolean extra.
 */
package com.fennotra.news.view.privateClasses

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fennotra.news.R
import com.fennotra.news.view.base.VoxyDrawerActivity

/** Private classes: the finder, or the user's schedule; only its title is built. */
class PrivateClassesTabActivity : VoxyDrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra counts as false, which gives the schedule title.
        setTitle(if (intent.getBooleanExtra(FIND, false)) R.string.find_private_class else R.string.private_class_schedule)
    }

    companion object {
        private const val FIND = "find"

        /**
         * Sets the mode extra; the schedule click passes false.
         */
        fun newInstance(context: Context, find: Boolean) = Intent(context, PrivateClassesTabActivity::class.java).putExtra(FIND, find)
    }
}
