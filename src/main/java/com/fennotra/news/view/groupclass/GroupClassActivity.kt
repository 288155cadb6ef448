/*
 * Loads the first page of group classes into the adapter, or shows a toast on a connection
 * failure, and ties the adapter's periodic task to the resumed state.
 */
package com.fennotra.news.view.groupclass

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennotra.news.R
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.executeRequest
import com.fennotra.news.view.base.VoxyDrawerActivity
import org.jetbrains.anko.toast
import java.util.Timer

/** The group classes that the user can reserve and join. */
class GroupClassActivity : VoxyDrawerActivity() {
    val adapter = GroupClassAdapter(this)
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_class_activity)
        findViewById<RecyclerView>(R.id.vGroupClassList)!!.also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        executeRequest({ Interactors.client.groupClasses(1, 0).results }, { adapter.add(it) }, { toast(R.string.failedToConnect) })
    }

    /** The joining windows are checked every 30 s while the screen is shown. */
    override fun onResume() {
        super.onResume()
        // A cancelled java.util.Timer cannot be scheduled again, so each resume makes a new one;
        // the first run happens at once.
        timer = Timer().apply { schedule(adapter.createTimer(), 0L, 30 * 1000L) }
    }

    override fun onPause() {
        adapter.stopTimer()
        // Stops both the adapter's timer and this Timer, so no task runs while the screen is
        // paused.
        timer?.cancel()
        super.onPause()
    }

    companion object {
        /**
         * The Intent that opens this screen.
         */
        fun newInstance(context: Context) = Intent(context, GroupClassActivity::class.java)
    }
}
