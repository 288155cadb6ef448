/*
 * The signed-in user's profile and the backend's feature switches, both decoded with defaults for
 * absent fields.
 */
package com.fennotra.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class User(
    @SerialName("first_name") val firstName: String = "",
    val timezone: String = "UTC",
    @SerialName("group_classes_limit") val groupClassesLimit: Int = 0,
    @SerialName("taken_group_classes") val takenGroupClasses: Int = 0
)

/**
 * Both switches default to false, so group classes stay off until features are loaded.
 */
@Serializable
class Features(
    @SerialName("has_learner_home_enabled") val hasLearnerHomeEnabled: Boolean = false,
    @SerialName("has_group_class_enabled") val hasGroupClassEnabled: Boolean = false
)
