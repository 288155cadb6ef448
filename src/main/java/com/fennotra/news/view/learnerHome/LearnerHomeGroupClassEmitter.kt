/*
 * Turns the group-class fetch into a LiveData stream. It emits Hidden when the feature is off,
 * Loading only on the first resume, and then Empty, Success with the whole list, or Error.
 */
package com.fennotra.news.view.learnerHome

import android.util.Log
import androidx.lifecycle.LiveDataScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.Result

internal suspend fun LiveDataScope<Result<*>>.emitGroupClasses(viewModel: LearnerHomeViewModel) {
    if (!Interactors.cacheManager.features.hasGroupClassEnabled) {
        emit(Result.Hidden)
        return
    }
    // Only when the resume count is exactly 1, so later resumes refresh without a loading state.
    if (viewModel.activityResumedCount.value == 1) emit(Result.Loading)
    try {
        val groupClasses = Interactors.client.groupClasses(1, 0).results
        if (groupClasses.isEmpty()) {
            emit(Result.Empty)
            return
        }
        emit(Result.Success(groupClasses))
    } catch (e: Exception) {
        Log.e("Voxy", "emit error", e)
        FirebaseCrashlytics.getInstance().recordException(e)
        emit(Result.Error(e))
    }
}
