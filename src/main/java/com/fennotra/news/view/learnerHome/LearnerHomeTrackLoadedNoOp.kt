/*
 * A () -> Unit whose invoke has no effect.
 */
package com.fennotra.news.view.learnerHome

internal object LearnerHomeTrackLoadedNoOp : () -> Unit {
	override fun invoke() {}
}
