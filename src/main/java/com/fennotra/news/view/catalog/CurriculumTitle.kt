/*
 * Wraps a titled list of curricula as one expandable group for the catalog.
 */
package com.fennotra.news.view.catalog

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.fennotra.news.model.Curriculum

class CurriculumTitle (title: String, items: List<Curriculum>) : ExpandableGroup<Curriculum>(title, items)
