/*
 * Groups event classes for loaded track summaries, reload requests and clicks; the empty ones
 * signal only by their type.
 */
package com.fennotra.news.model

/**
 * Only a namespace: nested classes are not inner, so they need no TrackEvent instance.
 */
class TrackEvent {
    class ActiveTracksSummaryLoadedEvent(val trackSummaries: List<TrackSummary>)
    class ReloadTrackSummaryEvent
    class ReloadActiveUnitsEvent
    class StartTrackClickEvent
    class UnitItemClickEvent(val isActive: Boolean,
                             val id: Int,
                             val curriculumId :Int? = null)
}
