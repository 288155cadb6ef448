/*
 * Binds one group-class card. A null class shows a skeleton placeholder; a real class shows its
 * details and one action button. Tapping that button reserves an unreserved class, replaces it in
 * the list with the server's answer and rebinds, or opens the join link of a reserved class.
 * Network calls run on the IO dispatcher, and their outcome comes back to the card.
 */
package com.fennotra.news.view.groupclass

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennotra.news.R
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.disableSkeleton
import com.fennotra.news.mixin.enableSkeleton
import com.fennotra.news.mixin.fromJson
import com.fennotra.news.model.ErrorResponse
import com.fennotra.news.model.GroupClass
import com.fennotra.news.view.learnerHome.joinGroupClassCall
import kotlinx.coroutines.withContext
import org.jetbrains.anko.browse
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast
import retrofit2.Response

/** A group class card; reserving replaces the class through [update]. */
class Holder(view: View, private val update: (GroupClass, GroupClass) -> Unit) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.vTitle)
    private val tutor: TextView = view.findViewById(R.id.vTutor)
    private val date: TextView = view.findViewById(R.id.vDate)
    private val time: TextView = view.findViewById(R.id.vTime)
    private val action: Button = view.findViewById(R.id.vAction)

    /** Null binds a placeholder card. */
    fun bind(gc: GroupClass?) {
        val card = itemView as ViewGroup
        if (gc == null) {
            listOf(title, tutor, date, time).forEach { it.text = "" }
            action.visibility = View.INVISIBLE
            card.enableSkeleton()
            return
        }
        card.disableSkeleton()
        title.text = gc.title
        tutor.text = gc.tutor?.name
        date.text = gc.date
        time.text = gc.time
        action.visibility = View.VISIBLE
        // Enabled to reserve, or to join once allowed; a reserved class that cannot be joined yet
        // shows the reserved label, disabled.
        action.isEnabled = !gc.reserved || gc.canJoin
        action.setText(if (!gc.reserved) R.string.reserve else if (gc.canJoin) R.string.join_now else R.string.reserved)
        // The handler is a suspend lambda, so request can switch to IO and resume here for the UI
        // updates.
        action.onClick {
            if (!gc.reserved) request({ Interactors.client.reserveGroupClass(gc.id) }) { reserved ->
                update(gc, reserved)
                bind(reserved)
            } else request({ joinGroupClassCall(gc) }) { itemView.context.browse(it.url) }
        }
    }

    /** Runs [call] off the main thread; its body goes to [onSuccess], a server error's message to a toast. */
    private suspend fun <T> request(call: suspend () -> Response<T>, onSuccess: (T) -> Unit) {
        val context = itemView.context
        runCatching {
            val response = withContext(Interactors.iCoroutine.IO) { call() }
            // A missing body, or an error body that is not ErrorResponse JSON, throws inside
            // runCatching and ends in the generic toast.
            if (response.isSuccessful) onSuccess(response.body()!!)
            else context.toast(response.errorBody()!!.string().fromJson<ErrorResponse>().message)
        }.onFailure { context.toast(R.string.error_something_wrong) }
    }
}
