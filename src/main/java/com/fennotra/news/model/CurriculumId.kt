package com.fennotra.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of a unit activation: the course it is activated from, if any. */
@Serializable
class CurriculumId(@SerialName("curriculum_id") val id: Int?)
