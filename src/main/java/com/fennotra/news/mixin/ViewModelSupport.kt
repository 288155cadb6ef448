/*
 * Coroutine helpers that run work off the main thread and hand results back, either as Result
 * values emitted to LiveData or through callbacks. Every Retrofit overload ends in the
 * suspend-lambda executeRequest. That function runs the work on Interactors.iCoroutine.IO and
 * calls back on its main context.
 */
package com.fennotra.news.mixin

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveDataScope
import com.fennotra.news.R
import com.fennotra.news.model.ErrorResponse
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.toast
import retrofit2.Call
import retrofit2.HttpException

suspend inline fun <T : Any>LiveDataScope<Result<T>>.emitCatching(noinline exitCondition: ((T)->Boolean)? = null, todo: ()->T): T? {
  return try {
    todo().also {
      // Returns null from emitCatching without emitting anything, because the inline also lets
      // return leave the whole function.
      if (exitCondition != null && exitCondition(it)) return null
      when(it) {
        is List<*> -> {
          // An empty list becomes Result.Empty; any other value becomes Success.
          if (it.isEmpty())
            emit(Result.Empty)
          else
            emit(Result.Success(it))
        }
        else -> emit(Result.Success(it))
      }
    }
  } catch(e: Exception) {
    Log.e("Voxy", "emit error", e)
    FirebaseCrashlytics.getInstance().recordException(e)
    emit(Result.Error(e))
    null
  }
}

fun <Q: Any> executeRequest(toDo: suspend () -> Q, onSuccess: (Q)->Unit, onFailure: (Exception)->Unit) {
  GlobalScope.launch(Interactors.iCoroutine.IO) {
    try {
      val out = toDo()
      // An exception thrown by onSuccess lands in the catch below, so onFailure can run after
      // onSuccess.
      withContext(Interactors.iCoroutine.main) { onSuccess(out) }
    } catch (e: Exception) {
      e.printStackTrace()
      withContext(Interactors.iCoroutine.main) { onFailure(e) }
    }
  }
}

/**
 * Runs the call on the written form; a non-2xx answer goes to [onError] with the server's
 * ErrorResponse (null when the body is not one), or to [onFailure] when there is no [onError].
 */
fun <T> executeRequest(
  call: Call<T>,
  onSuccess: (T?) -> Unit,
  onFailure: (Exception) -> Unit = {},
  onError: ((ErrorResponse?) -> Unit)? = null
) = executeRequest({ call.execute() }, { response ->
  when {
    response.isSuccessful -> onSuccess(response.body())
    // A missing or unparsable error body gives onError null instead of throwing.
    onError != null -> onError(runCatching { response.errorBody()!!.string().fromJson<ErrorResponse>() }.getOrNull())
    else -> onFailure(HttpException(response))
  }
}, onFailure)

/** As above, with callbacks skipped once [owner] is destroyed. */
fun <T> executeRequest(owner: LifecycleOwner, call: Call<T>, onSuccess: (T?) -> Unit, onFailure: (Exception) -> Unit = {}) {
  // This is checked when each callback runs; the request itself still runs to completion.
  val alive = { owner.lifecycle.currentState != Lifecycle.State.DESTROYED }
  executeRequest(call, { if (alive()) onSuccess(it) }, { if (alive()) onFailure(it) })
}

/** As above, with a failedToConnect toast on failure. */
fun <T> Context.executeRequest(call: Call<T>, onSuccess: (T?) -> Unit) =
  executeRequest(call, onSuccess, { toast(R.string.failedToConnect) })
