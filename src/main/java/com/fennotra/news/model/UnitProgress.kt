/*
 * A unit the user has activated, with its track, status and completed lesson count.
 */
package com.fennotra.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Also Java-serializable, so a unit can be passed in a Bundle; the adapter looks units up by
 * unitId or trackId.
 */
@Serializable
class UnitProgress(
    @SerialName("unit_id") val unitId: Int = 0,
    @SerialName("track_id") val trackId: String = "",
    @SerialName("unit_title") val unitTitle: String = "",
    val status: UnitStatus = UnitStatus.UNAVAILABLE,
    val active: Boolean = false,
    @SerialName("completed_lessons_count") val completedLessonsCount: Int = 0
) : java.io.Serializable {
    enum class UnitStatus { UNAVAILABLE, UNAVAILABLE_BY_SEQUENCE, STARTED, COMPLETE, ACHIEVEMENT }
}
