/*
 * Shows curricula in an expandable list, with assigned courses in one group and public ones in
 * another. onCreateView first builds the adapter from the current fields. It then starts a
 * main-thread coroutine that runs both loads on Interactors.iCoroutine.default, waits for both,
 * rebuilds the adapter and, if a course id arrived on the bus, selects that course. Each load
 * writes its own field and falls back to an empty list on any failure, and onDestroyView cancels
 * the whole chain.
 */
package com.fennotra.news.view.catalog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import com.fennotra.news.R
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.model.CatalogEvent
import com.fennotra.news.model.Curriculum
import com.fennotra.news.view.base.VoxyFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class CurriculumCatalogFragment : VoxyFragment() {

    companion object {
        fun newInstance() = CurriculumCatalogFragment()
    }

    /**
     * Assigned curricula: empty until loadCurricula finishes, and reset to empty if that load
     * fails.
     */
    private var curriculum: List<Curriculum> = listOf<Curriculum>()
    @Suppress("UNCHECKED_CAST")
    private var publicCurriculum: List<Curriculum> = arrayOfNulls<Curriculum>(4).toList() as List<Curriculum>

    private lateinit var curriculumCatalogAdapter: CurriculumCatalogAdapter

    /**
     * Only stored by the bus handler; applied once after both loads finish, then cleared so later
     * rebuilds do not select it again.
     */
    private var deepLinkCourseId: Int? = null

    private lateinit var vCurriculumList: ExpandableListView

    /**
     * Both loads are launched inside this job's scope, so they are its children and cancelling it
     * stops them too.
     */
    private var loads: Job? = null

    /**
     * Fetches with flag true; runCatching also catches a null body from !!, and the empty result
     * drops the More Courses group.
     */
    private fun CoroutineScope.loadPublicCurricula(): Job = launch(Interactors.iCoroutine.default) {
        val result = runCatching {
            Interactors.client.getCurriculum(true).execute().body()!!.results
        }
        publicCurriculum = if (result.isFailure) listOf() else result.getOrThrow()
    }

    /**
     * Same as the public load but with flag false, and the failure is logged before falling back
     * to empty.
     */
    private fun CoroutineScope.loadCurricula(): Job = launch(Interactors.iCoroutine.default) {
        val result = runCatching {
            Interactors.client.getCurriculum(false).execute().body()!!.results
        }
        result.exceptionOrNull()?.let{Log.e("123","123", it)}
        curriculum = if (result.isFailure) listOf() else result.getOrThrow()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_curricula, container, false)
        vCurriculumList = view.findViewById(R.id.vCurriculumList)
        setListViewAdapter(curriculum, publicCurriculum)
        // Runs on Main so the adapter and list updates happen on the UI thread, while the loads
        // switch to their own dispatcher.
        loads = GlobalScope.launch(Dispatchers.Main) {
            val jobs = arrayOf(
                loadCurricula(),
                loadPublicCurricula()
            )
            // The list is rebuilt once, only after both fields have been written.
            joinAll(*jobs)
            setListViewAdapter(curriculum, publicCurriculum)
            // getPosition gives a (group, child) pair taken from the freshly rebuilt adapter, so
            // the indices match the groups just built.
            deepLinkCourseId?.let { courseId ->
                val position = curriculumCatalogAdapter.getPosition(courseId)
                vCurriculumList.setSelectedChild(position.first, position.second, true)
                deepLinkCourseId = null
            }

        }
        // Only records the id; the selection itself happens in the coroutine above after loading.
        bus.subscribe(CatalogEvent.SwipeCurriculumEvent::class) {
            deepLinkCourseId = it.id
        }
        return view

    }

    /** The loads stop with the view, which they would otherwise update after it is gone. */
    override fun onDestroyView() {
        loads?.cancel()
        super.onDestroyView()
    }

    /**
     * Groups are always ordered assigned then more, and empty lists are skipped, so indices shift:
     * with no assigned courses, More Courses becomes group 0. Each call replaces the adapter.
     */
    private fun setListViewAdapter(curriculum:List<Curriculum>, publicCurriculum: List<Curriculum>) {
        val curriculaTitle = mutableListOf<CurriculumTitle>()
        if (curriculum.isNotEmpty()) {
            curriculaTitle.add(CurriculumTitle("Assigned Courses", curriculum))
        }
        if (publicCurriculum.isNotEmpty()) {
            curriculaTitle.add(CurriculumTitle("More Courses", publicCurriculum))
        }
        curriculumCatalogAdapter =
            CurriculumCatalogAdapter(curriculaTitle)
        vCurriculumList.setAdapter(curriculumCatalogAdapter)

        // Expands every group so all courses are visible without tapping.
        for (i in 0..(curriculumCatalogAdapter.groupCount - 1)) {
            vCurriculumList.expandGroup(i)
        }
    }
}
