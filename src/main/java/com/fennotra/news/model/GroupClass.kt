/*
 * One group class as the backend sends it. Every field has a default, so absent keys decode to
 * empty text, false flags or no tutor. canJoin is a var, so it can change after decoding.
 */
package com.fennotra.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The joining window's bounds are "yyyy-MM-ddTHH:mm:ssZ" in UTC. */
@Serializable
class GroupClass(
    val id: Int = 0,
    val title: String = "",
    val date: String = "",
    val time: String = "",
    val reserved: Boolean = false,
    @SerialName("can_join") var canJoin: Boolean = false,
    @SerialName("start_of_joining_window") val startOfJoiningWindow: String = "",
    @SerialName("end_of_joining_window") val endOfJoiningWindow: String = "",
    val tutor: Tutor? = null,
    val supplement: Supplement = Supplement()
) {
    /**
     * A class without a tutor leaves the tutor line of its card empty.
     */
    @Serializable
    class Tutor(val name: String = "")

    /** The class's lesson material. */
    @Serializable
    class Supplement(
        @SerialName("photo_url") val photoUrl: String? = null,
        val title: String? = null,
        @SerialName("lesson_url") val lessonUrl: String? = null
    )
}
