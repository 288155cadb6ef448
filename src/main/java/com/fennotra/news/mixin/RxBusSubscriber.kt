/*
 * Collects RxBus subscriptions so they can all be dropped together. Callbacks run on the main
 * thread, and stream errors are only printed.
 */
package com.fennotra.news.mixin

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlin.reflect.KClass

class RxBusSubscriber {
  private var subscriptions = CompositeDisposable()
  fun <T: Any>subscribe(clazz: KClass<T>, callback: (T) -> Unit) {
    subscriptions.add(
      RxBus.events(clazz.java)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          Consumer {
            callback(it)
          },
          Consumer<Throwable> { it.printStackTrace() }
        )
    )
  }
  /**
   * A disposed container disposes anything added later, so subscribe calls made after this have no
   * effect.
   */
  fun unsubscribe() {
    subscriptions.dispose()
  }
}
