/*
 * A base fragment whose event subscriber is unsubscribed when the fragment is destroyed.
 */
package com.fennotra.news.view.base

import androidx.fragment.app.Fragment
import com.fennotra.news.mixin.RxBusSubscriber

open class VoxyFragment : Fragment() {
    val bus = RxBusSubscriber()

    override fun onDestroy() {
        bus.unsubscribe()
        super.onDestroy()
    }
}
