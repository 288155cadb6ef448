/*
 * One real-media item; mediaType is what RealMediaFragment filters by.
 */
package com.fennotra.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RealMedia(val id: String = "", val title: String = "", @SerialName("media_type") val mediaType: String = "")
