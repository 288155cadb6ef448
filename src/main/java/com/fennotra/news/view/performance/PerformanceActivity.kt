package com.fennotra.news.view.performance

import android.content.Context
import android.content.Intent
import com.fennotra.news.view.base.VoxyDrawerActivity

/** The learner's level; only its title is built. */
class PerformanceActivity : VoxyDrawerActivity() {
    companion object {
        fun newInstance(context: Context) = Intent(context, PerformanceActivity::class.java)
    }
}
