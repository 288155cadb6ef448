/*
 * Narrows a group-class Result to what the home screen shows. Loading, Hidden and Error pass
 * through unchanged, and any other Result type emits nothing.
 */
package com.fennotra.news.view.learnerHome

import androidx.lifecycle.LiveDataScope
import com.fennotra.news.mixin.Result
import com.fennotra.news.mixin.UserInteractor
import com.fennotra.news.model.GroupClass

internal suspend fun LiveDataScope<Result<*>>.emitResult(result: Result<*>) {
    when (result) {
        is Result.Success<*> -> {
            // Takes the first reserved class. The cast means the payload must be an Iterable of
            // GroupClass.
            val gc = (result.data as Iterable<*>).firstOrNull { (it as GroupClass).reserved } as GroupClass?
            when {
                gc != null -> emit(Result.Success(gc))
                UserInteractor.user.groupClassesLimit > UserInteractor.user.takenGroupClasses -> emit(Result.Empty)
                else -> emit(Result.Hidden)
            }
            return
        }
        is Result.Loading -> {
        }
        is Result.Hidden -> {
        }
        is Result.Empty -> {
            // Empty shows only while quota remains. With limit 3, taken 2 gives Empty, and taken 3
            // gives Hidden.
            if (UserInteractor.user.groupClassesLimit > UserInteractor.user.takenGroupClasses)
                emit(Result.Empty)
            else
                emit(Result.Hidden)
            return
        }
        is Result.Error -> {
        }
        else -> return
    }

    emit(result)
}
