/*
 * Tests the learner home's rules under Robolectric: the join window of a class, removing the year
 * from a date pattern, and how emitCatching and emitResult turn results into LiveData emissions. A
 * small recording LiveDataScope collects what is emitted, so the suspend functions run under
 * runBlocking without a LiveData builder.
 */
package com.fennotra.news.view.learnerHome

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import com.fennotra.news.mixin.Result
import com.fennotra.news.mixin.UserInteractor
import com.fennotra.news.mixin.emitCatching
import com.fennotra.news.mixin.isTimeToJoinClass
import com.fennotra.news.mixin.removeYear
import com.fennotra.news.model.GroupClass
import com.fennotra.news.model.User
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LearnerHomeRulesTest {
    /**
     * Records every emit in order; latestValue is the last one, and emitSource is not supported.
     */
    private class Scope<T> : LiveDataScope<T> {
        val emitted = mutableListOf<T>()
        override suspend fun emit(value: T) {
            emitted += value
        }
        override suspend fun emitSource(source: LiveData<T>): DisposableHandle = throw UnsupportedOperationException()
        override val latestValue: T? get() = emitted.lastOrNull()
    }

    /**
     * A calendar set to now plus seconds; a negative value gives a start already past.
     */
    private fun startsIn(seconds: Int) = Calendar.getInstance().apply { add(Calendar.SECOND, seconds) }

    @Test
    fun aClassIsJoinableFromFiveMinutesBeforeItsStartUntilItsEnd() {
        UserInteractor.user = User(timezone = "UTC")
        // A class is joinable from five minutes before its start, so 290 s ahead passes and 310 s
        // fails. It stays joinable until 30 minutes after the start, so 29:50 past passes and
        // 30:10 fails.
        assertTrue(isTimeToJoinClass(startsIn(290), 30))
        assertFalse(isTimeToJoinClass(startsIn(310), 30))
        assertTrue(isTimeToJoinClass(startsIn(-(29 * 60 + 50)), 30))
        assertFalse(isTimeToJoinClass(startsIn(-(30 * 60 + 10)), 30))
    }

    @Test
    fun removeYearStripsTheYearOrUsesTheVietnamesePattern() {
        // The default locale is changed for this test and restored in finally, so that other tests
        // keep theirs.
        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.US)
            assertEquals("MMM d", SimpleDateFormat("MMM d, y").removeYear().toPattern())
            // In the US locale the year and its separator go: MMM d, y gives MMM d, and d.MM.yyyy
            // gives d.MM; in Vietnamese the pattern becomes d MMMM.
            assertEquals("d.MM", SimpleDateFormat("d.MM.yyyy").removeYear().toPattern())
            Locale.setDefault(Locale("vi", "VN"))
            assertEquals("d MMMM", SimpleDateFormat("d MMM y").removeYear().toPattern())
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun emitCatchingReportsEmptyListsSkipsOnTheExitConditionAndEmitsErrors() = runBlocking {
        val scope = Scope<Result<List<Int>>>()
        // An empty list is returned and emitted as Empty, and a met exitCondition returns null and
        // emits nothing. A value is emitted as Success, and a thrown exception returns null and
        // emits an Error. So four calls give three emissions.
        assertEquals(listOf<Int>(), scope.emitCatching { listOf<Int>() })
        assertEquals(null, scope.emitCatching(exitCondition = { it.size == 1 }) { listOf(1) })
        assertEquals(listOf(2), scope.emitCatching { listOf(2) })
        assertEquals(null, scope.emitCatching<List<Int>> { throw IllegalStateException("down") })
        assertEquals(listOf(Result.Empty, Result.Success(listOf(2))), scope.emitted.take(2))
        assertEquals("down", (scope.emitted[2] as Result.Error).exception.message)
    }

    @Test
    fun emitResultKeepsTheReservedClassElseOffersOneUnderTheLimit() = runBlocking {
        val reserved = GroupClass(id = 1, reserved = true)
        val open = GroupClass(id = 2)
        val scope = Scope<Result<*>>()
        // With 1 of 2 classes taken, a list holding a reserved class emits Success of that class,
        // a list without one emits Empty, and Empty stays Empty.
        UserInteractor.user = User(groupClassesLimit = 2, takenGroupClasses = 1)
        scope.emitResult(Result.Success(listOf(open, reserved)))
        scope.emitResult(Result.Success(listOf(open)))
        scope.emitResult(Result.Empty)
        // At the limit, both a list and Empty become Hidden, while Loading passes through
        // unchanged.
        UserInteractor.user = User(groupClassesLimit = 2, takenGroupClasses = 2)
        scope.emitResult(Result.Success(listOf(open)))
        scope.emitResult(Result.Empty)
        scope.emitResult(Result.Loading)
        assertEquals(listOf(Result.Success(reserved), Result.Empty, Result.Empty, Result.Hidden, Result.Hidden, Result.Loading), scope.emitted)
    }
}
