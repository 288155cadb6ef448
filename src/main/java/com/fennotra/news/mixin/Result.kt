/*
 * A sealed set of states for a loaded value: data, failure, loading, empty or hidden.
 */
package com.fennotra.news.mixin

sealed class Result<out T : Any> {
  data class Success<out T : Any>(val data: T) : Result<T>()
  data class Error(val exception: Exception) : Result<Nothing>()
  object Loading : Result<Nothing>()
  object Empty : Result<Nothing>()
  object Hidden : Result<Nothing>()
}
