package com.fennotra.news.view.learnerHome

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.Result
import com.fennotra.news.mixin.emitCatching
import com.fennotra.news.model.GroupClass
import com.fennotra.news.model.PrivateClass
import com.fennotra.news.model.UnitProgress
import com.fennotra.news.model.WeeklyProgress

/** Each card is loaded again on every resume of the learner home. */
class LearnerHomeViewModel : ViewModel() {
    val activityResumedCount = MutableLiveData<Int>()
    val unitToLoad = MutableLiveData<UnitProgress?>()
    val unitsShouldBeScrolledTo = MutableLiveData<Int?>()
    private var lastOpenedUnitId: Int? = null
    private var synchronizationStarted = false

    /** Loading shows only on the first resume; the list is kept as the active units. */
    val units: LiveData<Result<List<UnitProgress>>> = activityResumedCount.switchMap { count ->
        liveData {
            if (count == 1) emit(Result.Loading)
            emitCatching { Interactors.client.activeUnits().results.also { Interactors.cacheManager.activeUnits = it } }
        }
    }

    val progress: LiveData<Result<WeeklyProgress>> = activityResumedCount.switchMap {
        liveData { emitCatching { Interactors.client.weeklyProgress() } }
    }

    @Suppress("UNCHECKED_CAST")
    val privateClass = activityResumedCount.switchMap {
        liveData<Result<List<PrivateClass>>> { emitCatching { Interactors.client.nextPrivateClass().results } }
    }.map { if (it is Result.Success) Result.Success(it.data.first()) else it } as LiveData<Result<PrivateClass>>

    @Suppress("UNCHECKED_CAST")
    val groupClass = activityResumedCount.switchMap {
        liveData<Result<*>> { emitGroupClasses(this@LearnerHomeViewModel) }
    }.switchMap { liveData<Result<*>> { emitResult(it) } } as LiveData<Result<GroupClass>>

    /** The id of the next lesson of the unit to load. */
    val loadedUnit: LiveData<Result<String>> = unitToLoad.switchMap { unit ->
        liveData {
            if (unit == null) return@liveData
            lastOpenedUnitId = unit.unitId
            emit(Result.Loading)
            emitCatching { Interactors.client.nextLesson(unit.unitId).id }
        }
    }

    /** Scrolls the reloaded units to the one last opened. */
    fun onUnitsObserved(result: Result.Success<List<UnitProgress>>) {
        val index = result.data.indexOfFirst { it.unitId == lastOpenedUnitId }
        if (index >= 0) unitsShouldBeScrolledTo.value = index
    }

    /** True once, as the learner home first opens. */
    fun isSynchronizing(): LiveData<Boolean> = MutableLiveData(!synchronizationStarted).also { synchronizationStarted = true }

    fun isClassesEnabled(): LiveData<Boolean> = MutableLiveData(Interactors.cacheManager.features.hasGroupClassEnabled)

    fun onResumed() {
        activityResumedCount.value = (activityResumedCount.value ?: 0) + 1
    }

    /** A unit still loading is not opened once the screen is left. */
    fun onPaused() {
        unitToLoad.value = null
    }
}
