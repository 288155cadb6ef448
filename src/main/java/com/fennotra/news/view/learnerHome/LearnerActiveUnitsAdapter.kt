/*
 * Shows the active units as cards and turns taps into a load request. Each tap is pushed into a
 * subject. Only the subscription made by updateSubscriptions forwards it to the view model's
 * unitToLoad; after disposeAll, taps are dropped until updateSubscriptions runs again.
 */
package com.fennotra.news.view.learnerHome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennotra.news.R
import com.fennotra.news.mixin.NetworkHelper
import com.fennotra.news.mixin.setVisible
import com.fennotra.news.model.UnitProgress
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/** The active units' cards; a tap loads the unit while the subscriptions are live. */
class LearnerActiveUnitsAdapter(private val viewModel: LearnerHomeViewModel) : RecyclerView.Adapter<LearnerActiveUnitsAdapter.Holder>() {
    private var units: List<UnitProgress> = listOf()
    private val clicks = PublishSubject.create<UnitProgress>()
    private var subscriptions = CompositeDisposable()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.vUnitTitle)
        val offline: View = view.findViewById(R.id.vUnitOffline)
    }

    override fun getItemCount() = units.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.learner_unit_card, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val unit = units[position]
        holder.title.text = unit.unitTitle
        // Read at bind time, so the offline mark changes only when cards are rebound, as
        // updateSaveLayout does.
        holder.offline.setVisible(!NetworkHelper.isOnline())
        holder.itemView.setOnClickListener { clicks.onNext(unit) }
    }

    fun updateContent(units: List<UnitProgress>) {
        this.units = units
        notifyDataSetChanged()
    }

    /** Index and unit of the unit with this id. */
    fun findById(unitId: Int) = find { it.unitId == unitId }

    /** Index and unit of the unit with this track id. */
    fun findById(trackId: String) = find { it.trackId == trackId }

    private fun find(predicate: (UnitProgress) -> Boolean) =
        units.indexOfFirst(predicate).takeIf { it >= 0 }?.let { it to units[it] }

    /** Rebinds the cards, which show whether the device is offline. */
    fun updateSaveLayout() = notifyDataSetChanged()

    fun updateSubscriptions() {
        subscriptions.dispose()
        // Disposing first keeps a single live subscription; a disposed CompositeDisposable rejects
        // additions, so a fresh one replaces it.
        subscriptions = CompositeDisposable(clicks.subscribe { viewModel.unitToLoad.value = it })
    }

    fun disposeAll() = subscriptions.dispose()
}
