package com.fennotra.news.mixin

import android.util.Log
import androidx.lifecycle.LiveDataScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend inline fun <T : Any>LiveDataScope<Result<T>>.emitCatching(exitCondition: ((T)->Boolean)? = null, todo: ()->T): T? {
  return try {
    todo().also {
      // When exitCondition holds, nothing is emitted and observers keep the last value.
      if (exitCondition != null && exitCondition(it)) return null
      when(it) {
        is List<*> -> {
          // An empty list is reported as Empty rather than Success.
          if (it.isEmpty())
            emit(Result.Empty)
          else
            emit(Result.Success(it))
        }
        else -> emit(Result.Success(it))
      }
    }
  } catch(e: Exception) {
    // CancellationException is an Exception too, so cancellation is also emitted as Error.
    Log.e("Voxy", "emit error", e)
    FirebaseCrashlytics.getInstance().recordException(e)
    emit(Result.Error(e))
    null
  }
}

fun <Q: Any> executeRequest(toDo: suspend () -> Q, onSuccess: (Q)->Unit, onFailure: (Exception)->Unit) {
  // GlobalScope is tied to no lifecycle, so callbacks run even after the caller is gone.
  GlobalScope.launch(Interactors.iCoroutine.IO) {
    try {
      val out = toDo()
      withContext(Interactors.iCoroutine.main) { onSuccess(out) }
    } catch (e: Exception) {
      e.printStackTrace()
      withContext(Interactors.iCoroutine.main) { onFailure(e) }
    }
  }
}
