package com.fennotra.news.datalayer

import android.app.Activity
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.RxBus
import com.fennotra.news.mixin.executeRequest
import com.fennotra.news.model.ExperienceJobFinished
import com.fennotra.news.model.QuestionPerformance

/** Uploads the lesson experience that is cached and not yet sent. */
object UserExperienceServiceNow {
    val cache = mutableListOf<QuestionPerformance>()

    /** Sends the cache, drops what the server took, then posts ExperienceJobFinished either way. */
    fun synchronize(@Suppress("UNUSED_PARAMETER") activity: Activity) {
        val pending = cache.toList()
        executeRequest({ pending.isEmpty() || Interactors.client.uploadExperience(pending).isSuccessful }, { sent ->
            if (sent) cache.removeAll(pending)
            RxBus.post(ExperienceJobFinished())
        }, { RxBus.post(ExperienceJobFinished()) })
    }
}
