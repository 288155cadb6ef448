/*
 * A process-wide bus: each posted event reaches the RxBus subscribers of its class and is also
 * passed to EventBus.send.
 */
package com.fennotra.news.mixin

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
  private val bus: PublishSubject<Any> = PublishSubject.create()
  fun post(event: Any) {
    bus.onNext(event)
    EventBus.send(event)
  }
  internal fun <T> events(type: Class<T>): Observable<T> {
    return bus.ofType(type)
  }
}
