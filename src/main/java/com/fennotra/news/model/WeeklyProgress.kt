/*
 * The week's totals; each count is nullable, so a missing figure stays distinct from zero.
 */
package com.fennotra.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class WeeklyProgress(
    @SerialName("time_on_task_minutes") val timeOnTaskMinutes: Int? = null,
    @SerialName("lessons_completed") val lessonsCompleted: Int? = null,
    @SerialName("classes_attended") val classesAttended: Int? = null,
    /** HTML. */
    @SerialName("organization_requirements") val organizationRequirements: String = ""
)
