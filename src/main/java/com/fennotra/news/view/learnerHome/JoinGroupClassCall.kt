package com.fennotra.news.view.learnerHome

import com.fennotra.news.mixin.Interactors
import com.fennotra.news.model.GroupClass

// Asks the API to join the given group class and returns its response
internal suspend fun joinGroupClassCall(gc: GroupClass) = Interactors.client.joinGroupClass(gc.id)
