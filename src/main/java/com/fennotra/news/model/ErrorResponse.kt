package com.fennotra.news.model

import kotlinx.serialization.Serializable

/** A server error's body. */
@Serializable
class ErrorResponse(val message: String = "")
