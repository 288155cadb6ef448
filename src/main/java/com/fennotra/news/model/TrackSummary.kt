/*
 * Names a track by its string id alone, with no serialization annotation.
 */
package com.fennotra.news.model

class TrackSummary(val id: String)
