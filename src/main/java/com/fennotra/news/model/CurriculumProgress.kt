/*
 * Holds one decoded progress record: status, UNAVAILABLE when the key is absent, and the
 * curriculum_id key as id.
 */
package com.fennotra.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CurriculumProgress : java.io.Serializable {
    val status: CurriculumStatus = CurriculumStatus.UNAVAILABLE
    @SerialName("curriculum_id") var id: Int = 0
}
