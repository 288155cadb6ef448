/*
 * Holds a learning track's goal, lessons and status, decoded from JSON whose "_id" and
 * "total_lesson_count" keys are renamed.
 */
package com.fennotra.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys still decode; java.io.Serializable also allows
 * Java serialization.
 */
@Serializable
class Track(
    var goal: Goal?  = null,
    @SerialName("_id")
    var id: String = "",
    var lessons: List<Lesson> = listOf(),
    var status: String?  = null,
    @SerialName("total_lesson_count")
    var totalLessonCount: Int = 0

) : java.io.Serializable
