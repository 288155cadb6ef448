/*
 * A scheduled private class with its teacher, start, duration and optional focus, decoded from the
 * backend.
 */
package com.fennotra.news.model

import com.fennotra.news.R
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PrivateClass(
    val teacher: Teacher = Teacher(),
    @SerialName("start_time") val startTime: String = "",
    val duration: Int = 0,
    val focus: Focus? = null,
    @SerialName("join_url") val joinUrl: String = ""
) {
    @Serializable
    class Teacher(val name: String = "", @SerialName("image_url_mobile") val imageUrlMobile: String? = null)

    /**
     * Each focus carries a string resource for its label; the serial names match the lowercase
     * values in the JSON.
     */
    enum class Focus(val resourceByFocus: Int) {
        @SerialName("conversation") CONVERSATION(R.string.focus_conversation),
        @SerialName("grammar") GRAMMAR(R.string.focus_grammar)
    }
}
