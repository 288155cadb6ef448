package com.fennotra.news.model

/** A word as the learner met it in a lesson. */
class VoxyString(val key: String, val totalTime: Int?, val startTime: String)
