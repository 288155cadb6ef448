/*
 * Nests four plain holder classes, each wrapping one identifier value.
 */
package com.fennotra.news.model

class CatalogEvent {
    class SwipeCurriculumEvent(val id: Int)
    class SwipeUnit(val id: String)
    class SwipeRealMedia(val slug: String)
    class ExploreItemClicked(val id: String)
}
