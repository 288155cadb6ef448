package com.fennotra.news.model

import kotlinx.serialization.Serializable

/** A list answer of the backend. */
@Serializable
class Page<T>(val results: List<T> = listOf())

/** The answer to joining a class: its link. */
@Serializable
class JoinAnswer(val url: String)
