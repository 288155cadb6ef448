/*
 * Holds one answered word's result, whether it was correct plus its timing, as a
 * kotlinx-serializable record.
 */
package com.fennotra.news.model

import kotlinx.serialization.Serializable

@Serializable
class QuestionPerformance() {
    internal var correct: Boolean = false
    internal var word: String = ""
    internal var time: Int? = 0
    internal var start: String = ""

    /**
     * Copies the word's key, total time and start time; correctness is passed separately because
     * the word does not carry it.
     */
    constructor(word: VoxyString, correct: Boolean) : this() {
        this.word = word.key
        this.time = word.totalTime
        this.start = word.startTime
        this.correct = correct
    }
}
