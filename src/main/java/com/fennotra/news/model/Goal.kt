/*
 * Holds a goal deserialized from JSON, with snake_case keys mapped onto fields by SerialName, and
 * derives its status flags from the first entry of its unit progress list.
 */
package com.fennotra.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Goal : java.io.Serializable {
    var id: String = ""
    var description: String? = null
    var name: String? = null
    @SerialName("display_name")
    var displayName: String? = null
    var image: String? = null
    @SerialName("thumbnail_image")
    var thumbnailImage: String? = null
    @SerialName("unit_progresses")
    var progresses: List<UnitProgress> = emptyList()

    companion object {
        const val STATUS_COMPLETE_IMAGE = "https://assets.example/unit-icons/green_check/full_color.png"
    }

    /**
     * Each status check reads only the first progress entry, so with the default empty list these
     * getters throw IndexOutOfBoundsException.
     */
    val isUnavailable : Boolean get() {
        // Either unavailable status counts, including unavailability by sequence.
        return UnitProgress.UnitStatus.UNAVAILABLE == progresses.get(0).status
                || UnitProgress.UnitStatus.UNAVAILABLE_BY_SEQUENCE == progresses.get(0).status
    }

    fun isStarted() : Boolean {
        return UnitProgress.UnitStatus.STARTED == progresses.get(0).status
    }

    val isComplete : Boolean get() {
        return UnitProgress.UnitStatus.COMPLETE == progresses.get(0).status
    }

    val isActive : Boolean get() {
        return progresses.get(0).active
    }
}
