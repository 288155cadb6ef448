/*
 * Shows group class cards in a RecyclerView and, through a TimerTask handed out by createTimer,
 * marks reserved classes whose joining window holds the current UTC time as joinable. The timer
 * thread runs timerTik, which sets canJoin and posts a full refresh to the UI thread. Meanwhile
 * add, clean and the holders' update callback change the shared list. While the list is empty,
 * four placeholder cards are bound with null.
 */
package com.fennotra.news.view.groupclass

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fennotra.news.R
import com.fennotra.news.model.GroupClass
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

class GroupClassAdapter(
        val context: GroupClassActivity
) : RecyclerView.Adapter<Holder>() {

	// For maintaining the timer task
	private var timer: TimerTask? = null

	/**
	 * Each call replaces the stored task, so stopTimer cancels only the one from the latest call;
	 * the caller schedules the returned task.
	 */
	fun createTimer(): TimerTask {
		timer = object : TimerTask() {
			override fun run() { timerTik() }
		}
		return timer as TimerTask
	}

	fun stopTimer() {
		timer?.cancel()
		timer = null
	}

	fun timerTik() {
		// canJoin is only ever set to true here, and a refresh is posted only when at least one
		// class matched.
		val joinable = classes.filter { it.reserved }.filter { isTime(it) }
		if (joinable.isNotEmpty()) {
			joinable.forEach { it.canJoin = true }
			context.runOnUiThread { notifyDataSetChanged() }
		}
	}

	// Whether the current UTC time lies inside the class's joining window.
	private fun isTime(groupClass: GroupClass): Boolean {
		return try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				val now = ZonedDateTime.now(ZoneId.of("UTC"))
				// Window strings are fitted to this pattern by turning T into a space and dropping
				// Z; any other shape fails to parse and the catch returns false.
				val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("UTC"))
				val joinStart: ZonedDateTime =
						ZonedDateTime.parse(groupClass.startOfJoiningWindow.replace("T", " ").replace("Z", ""), formatter)
				val joinEnd: ZonedDateTime =
						ZonedDateTime.parse(groupClass.endOfJoiningWindow.replace("T", " ").replace("Z", ""), formatter)
				// Both bounds are exclusive, so a time exactly at the start or end is not
				// joinable.
				now.isAfter(joinStart) and now.isBefore(joinEnd)
			} else {
				// Below API 26, classes never become joinable through the timer.
				false
			}
		} catch (e: Throwable) {
			false
		}
	}

	// The timer thread reads the list while the UI thread changes it.
	private var classes: MutableList<GroupClass> = CopyOnWriteArrayList()
	/**
	 * The four empty rows are bound with null by onBindViewHolder.
	 */
	override fun getItemCount() = if (classes.isEmpty()) 4 else classes.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
			Holder(
					LayoutInflater
							.from(parent.context)
							.inflate(R.layout.group_class_card, parent, false),
					::updateObject)

	override fun onBindViewHolder(holder: Holder, position: Int) =
			holder.bind(if (classes.isEmpty()) null else classes[position])


	fun add(classes: List<GroupClass>) {
		this.classes.addAll(classes)
		this.notifyDataSetChanged()
	}

	fun clean() {
		classes.clear()
		this.notifyDataSetChanged()
	}

	fun isEmpty() = classes.isEmpty()

	private fun updateObject(from: GroupClass, to: GroupClass) {
		// If from is no longer in the list, for example after clean, the replacement is dropped.
		val index = classes.indexOf(from)
		if (index != -1) classes[index] = to
	}
}
