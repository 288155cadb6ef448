/*
 * A unit's next lesson, Java-serializable so it can travel in Intent extras.
 */
package com.fennotra.news.model

import kotlinx.serialization.Serializable

@Serializable
class Lesson(val id: String = "") : java.io.Serializable
