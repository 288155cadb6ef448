/*
 * A course's state for the user, from not yet enrolled to completed.
 */
package com.fennotra.news.model

enum class CurriculumStatus { NOT_ENROLLED, ENROLLED, UNAVAILABLE, COMPLETED }
