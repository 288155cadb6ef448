// Stand-in for Anko's coroutine click listener (the library is not served here).
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Each click starts [handler] on the main dispatcher with the clicked view. */
fun View.onClick(handler: suspend CoroutineScope.(View?) -> Unit) {
    setOnClickListener { v -> GlobalScope.launch(Dispatchers.Main) { handler(v) } }
}
