package com.fennotra.news.mixin

import android.util.Log

/** The listener side of [RxBus.post]; it logs each event. */
object EventBus {
    fun send(event: Any) {
        Log.d("EventBus", event.javaClass.simpleName)
    }
}

/** Posts for the screens that listen through their bus. */
object BusProvider {
    fun post(event: Any) = RxBus.post(event)
}
