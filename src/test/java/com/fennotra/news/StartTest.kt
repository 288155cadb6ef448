/*
 * Checks which home the start opens for each value of the has_learner_home_enabled flag. It also
 * checks that executeRequest sends a server error body to onError and a transport failure to its
 * third callback.
 */
package com.fennotra.news

import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.executeRequest
import com.fennotra.news.model.CurriculumId
import com.fennotra.news.model.ErrorResponse
import com.fennotra.news.view.learnerHome.LearnerHomeActivity
import com.fennotra.news.view.units.GuideActivity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : BackendCase() {
    @Test
    fun startOpensLearnerHomeOrTheGuideByFeature() {
        assertTrue(start() is LearnerHomeActivity)
        // The launcher fetches the flags again in each onCreate, so this change decides the second
        // pick.
        backend.features = JsonObject(mapOf("has_learner_home_enabled" to JsonPrimitive(false)))
        assertTrue(start() is GuideActivity)
    }

    @Test
    fun executeRequestHandsServerErrorsToOnErrorAndNetworkFailuresToOnFailure() {
        var error: ErrorResponse? = null
        executeRequest(Interactors.client.setActiveTrack(6, CurriculumId(null)), {}, {}, onError = { error = it })
        idleUntil { error != null }
        assertEquals("This unit is locked", error!!.message)

        // With the stub stopped, the next request cannot connect and ends in an IOException
        // instead of an error response.
        backend.stop()
        var failure: Exception? = null
        executeRequest(Interactors.client.setActiveTrack(3, CurriculumId(null)), {}, { failure = it }, onError = {})
        idleUntil { failure != null }
        assertTrue(failure is java.io.IOException)
    }
}
