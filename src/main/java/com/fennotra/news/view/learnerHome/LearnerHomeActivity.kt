/*
 * Runs the learner home screen, redrawing its cards for units, weekly progress, the next private
 * and group class, sync state and class availability each time LearnerHomeViewModel publishes a
 * change. A result on loadedUnit is paired with the unit held in viewModel.unitToLoad and passed
 * to onTrackLoaded, which starts the lesson or achievement test screen. The privateClass and
 * groupClass fields keep the last successful class of each kind, and a 30-second timer calls
 * updateTimedValues to swap schedule buttons for join buttons while a class is open. onResume and
 * onPause start and stop the adapter's subscriptions, and onDestroy cancels the timer.
 */
package com.fennotra.news.view.learnerHome

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.azoft.carousellayoutmanager.CarouselLayoutManager
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener
import com.azoft.carousellayoutmanager.CenterScrollListener
import com.fennotra.news.AppController
import com.fennotra.news.R
import com.fennotra.news.datalayer.UserExperienceServiceNow
import com.fennotra.news.mixin.ImageInteractor
import com.fennotra.news.mixin.Interactors
import com.fennotra.news.mixin.Result
import com.fennotra.news.mixin.UserInteractor
import com.fennotra.news.mixin.Utility
import com.fennotra.news.mixin.dpToPx
import com.fennotra.news.mixin.fromHTML
import com.fennotra.news.mixin.fromJson
import com.fennotra.news.mixin.gone
import com.fennotra.news.mixin.isTimeToJoinClass
import com.fennotra.news.mixin.removeYear
import com.fennotra.news.mixin.setTextWithVisibility
import com.fennotra.news.mixin.setVisible
import com.fennotra.news.mixin.visible
import com.fennotra.news.model.ErrorResponse
import com.fennotra.news.model.ExperienceJobFinished
import com.fennotra.news.model.GroupClass
import com.fennotra.news.model.InternetStateChanged
import com.fennotra.news.model.PrivateClass
import com.fennotra.news.model.UnitProgress
import com.fennotra.news.model.WeeklyProgress
import com.fennotra.news.view.base.VoxyDrawerActivity
import com.fennotra.news.view.catalog.UnitCatalogActivity
import com.fennotra.news.view.groupclass.GroupClassActivity
import com.fennotra.news.view.performance.PerformanceActivity
import com.fennotra.news.view.privateClasses.PrivateClassesTabActivity
import com.fennotra.news.view.units.AchievementTestActivity
import com.fennotra.news.view.units.ActivitySequenceActivity
import java.text.DateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlinx.android.synthetic.main.learner_home_activity.*
import kotlinx.coroutines.withContext
import org.jetbrains.anko.browse
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textResource

class LearnerHomeActivity : VoxyDrawerActivity() {

    /**
     * Scoped to this activity by viewModels(), so the same instance outlives configuration changes
     * such as rotation on big devices.
     */
    private val viewModel by viewModels<LearnerHomeViewModel>()
    /**
     * Created in onCreate from the view model; checkExtras uses its findById, and the lifecycle
     * hooks start and stop its subscriptions.
     */
    lateinit var adapter: LearnerActiveUnitsAdapter
    /**
     * Started at the end of onCreate and cancelled in onDestroy.
     */
    lateinit var timer: Timer
    /**
     * Holds the last successful private class. onPrivateClass resets it to null first, so a later
     * non-success result also stops updateTimedValues from using it.
     */
    var privateClass: PrivateClass? = null
    /**
     * Works like privateClass, with onGroupClass resetting it and the timer reading it.
     */
    var groupClass: GroupClass? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Big devices may rotate freely; other devices are locked to portrait.
        requestedOrientation = if (Utility.isBigDevice) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        sendEvent("open_learner_home")
        setContentView(R.layout.learner_home_activity)
        supportActionBar?.title = ""
        // When opened with a "unit" extra, the loading screen stays up until that unit is opened
        // through onNewUnits and checkExtras (or the list lacks it), not when the unit list first arrives.
        if (intent.hasExtra("unit")) vLoading.showLoadingScreen(10000)
        viewModel.units.observe(this, Observer { onNewUnits(it) })
        viewModel.progress.observe(this, Observer { onWeeklyProgress(it) })
        viewModel.privateClass.observe(this, Observer { onPrivateClass(it) })
        viewModel.groupClass.observe(this, Observer { onGroupClass(it) })
        // A null position is ignored, so only real positions scroll the list.
        viewModel.unitsShouldBeScrolledTo.observe(this, Observer {
            vUnitsList.scrollToPosition(it ?: return@Observer)
        })
        viewModel.loadedUnit.observe(this, Observer { onUnitLoaded(it) })
        // Only a true value starts a sync. The loading screen it raises is hidden by the
        // ExperienceJobFinished subscription below.
        viewModel.isSynchronizing().observe(this, Observer {
            if (it != true) return@Observer
            vLoading.showLoadingScreen()
            UserExperienceServiceNow.synchronize(this)
        })
        // The centered placeholder views are the inverse of the classes container, and the
        // safe-call lets layouts without them skip this step.
        viewModel.isClassesEnabled().observe(this, Observer {
            vClassesContainer.setVisible(it)
            findViewById<View>(R.id.vCentered1)?.setVisible(!it)
            findViewById<View>(R.id.vCentered2)?.setVisible(!it)
        })

        // A change in connectivity only asks the adapter to redraw its save layout.
        bus.subscribe(InternetStateChanged::class) { adapter.updateSaveLayout() }
        bus.subscribe(ExperienceJobFinished::class) { vLoading.hideLoadingScreen {} }

        // Takes the first ImageButton child of the toolbar and tints it black with MULTIPLY. The
        // cast expects the toolbar to already hold such a button.
        val homeButton = find<ViewGroup>(vn.edu.topicanative.android.R.id.toolbar).children.firstOrNull { it is ImageButton } as ImageButton
        homeButton.colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)

        vWelcomeText.text = getString(R.string.welcome, UserInteractor.firstName)

        // The card's current visibility decides the toggle: GONE leads to showMoreCard, anything
        // else leads to hideMoreCard.
        vMoreText.onClick {
            AppController.get().sendEvent("view_more_tapped")
            if (vMoreCard.visibility == View.GONE) showMoreCard()
            else hideMoreCard()
        }

        vUserScore.onClick {
            AppController.get().sendEvent("my_level_tapped")
            val intent = PerformanceActivity.newInstance(this@LearnerHomeActivity)
            startActivity(intent)
        }

        // Big devices lay out the private and group class cards side by side; other devices stack
        // them.
        vClassesRoot.orientation = if (Utility.isBigDevice) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL

        vCatalogButton.onClick {
            startActivity(Intent(this@LearnerHomeActivity, UnitCatalogActivity::class.java))
        }

        vFindPrivateClassButton.onClick {
            val intent = PrivateClassesTabActivity.newInstance(this@LearnerHomeActivity, true)
            startActivity(intent)
        }

        vFindGroupClass.onClick {
            val intent = GroupClassActivity.newInstance(this@LearnerHomeActivity)
            startActivity(intent)
        }

        // Opens the same screen as vFindGroupClass.
        vGroupClassSeeSchedule.onClick {
            val intent = GroupClassActivity.newInstance(this@LearnerHomeActivity)
            startActivity(intent)
        }

        // The adapter must exist before createUnitsView attaches it to the list.
        adapter = LearnerActiveUnitsAdapter(viewModel)
        createUnitsView()

        // Named non-daemon timer with no initial delay and a 30,000 ms period. Its task runs on a
        // background thread, so view updates are posted to the UI thread.
        timer = fixedRateTimer("timer", false, 0L, 30 * 1000L) {
            runOnUiThread { updateTimedValues() }
        }
    }

    /**
     * Loading shows the spinner. Error and Success both end by clearing unitToLoad, so the same
     * unit is not launched twice.
     */
    private fun onUnitLoaded(result: Result<String>) = when (result) {
        is Result.Loading -> vLoading.showLoadingScreen()
        else -> {
            // The offline toast appears only after the loading screen has finished hiding.
            if (result is Result.Error) {
               vLoading.hideLoadingScreen {
                   Toast.makeText(
                       this,
                       R.string.unit_isnt_available_offline,
                       Toast.LENGTH_SHORT
                   ).show()
               }
            }
            // The loaded lesson id is paired with the unit still in unitToLoad. onTrackLoaded does
            // nothing if that unit is already null.
            if (result is Result.Success) {
                onTrackLoaded(result.data, viewModel.unitToLoad.value)
            }
            viewModel.unitToLoad.postValue(null)
        }
    }

    /**
     * Success shows the booked class card, Empty shows a take-a-class prompt, and any other result
     * hides the whole group class section.
     */
    private fun onGroupClass(groupClass: Result<GroupClass>) {
        this.groupClass = null
        when {
            groupClass is Result.Success -> {
                vGroupClass.visible()
                vGroupClassContainer.visible()
                vTakeGroupClassContainer.gone()
                // The tutor may be missing, in which case a null name is passed to the format
                // string.
                vGroupClassWith.text = getString(R.string.group_class_with, groupClass.data.tutor?.name)
                ImageInteractor.setImage(groupClass.data.supplement.photoUrl, vGroupClassImage)
                // The date and time strings are joined as given, e.g. date D and time T become "D
                // @ T".
                vGroupClassTime.text = groupClass.data.date.plus(" @ ").plus(groupClass.data.time)
                vGroupClassTopic.text = groupClass.data.title
                vGroupClassLesson.text = groupClass.data.supplement.title

                // A null or empty supplement title hides the lesson row, even though its text was
                // set just above.
                if (!groupClass.data.supplement.title.isNullOrEmpty()) {
                    vGroupClassLessonContainer.visible()
                    vGroupClassLesson.text = groupClass.data.supplement.title
                } else {
                    vGroupClassLessonContainer.gone()
                }

                this.groupClass = groupClass.data
                // Refreshes the join and schedule buttons at once rather than waiting up to 30
                // seconds for the next tick.
                updateTimedValues()
                // Both click handlers capture this result's data, so a later result re-registers
                // them with new data.
                vGroupClassLesson.onClick {
                    groupClassLessonClick(groupClass.data, this@LearnerHomeActivity)
                }
                vGroupClassJoinNow.onClick {
                    joinFromGroupClassCard(this@LearnerHomeActivity, groupClass.data, it!!)
                }
            }
            groupClass is Result.Empty -> {
                vGroupClass.visible()
                vGroupClassContainer.gone()
                vTakeGroupClassContainer.visible()
                vGroupClassWith.textResource = R.string.take_a_class
                vGroupClassImage.setImageResource(R.drawable.group_class)
            }
            else -> vGroupClass.gone()
        }
    }

    /**
     * Success fills and shows the private class card, Empty offers the find-a-class button, and
     * any other result hides both.
     */
    private fun onPrivateClass(privateClass: Result<PrivateClass>) {
        this.privateClass = null
        when {
            privateClass is Result.Success -> {
                vFindPrivateClass.gone()
                vPrivateClassWith.text = getString(R.string.private_class_with, privateClass.data.teacher.name)
                ImageInteractor.setImage(privateClass.data.teacher.imageUrlMobile, vPrivateClassTeacherImage)
                // Passing the duration makes formatTime return a start-to-end range instead of a
                // single time.
                vPrivateClassTime.text = formatTime(privateClass.data.startTime, privateClass.data.duration)
                vPrivateClassFocus.text = getString(R.string.focus_value, getString(privateClass.data.focus!!.resourceByFocus))
                vPrivateClassSeeSchedule.onClick { privateClassScheduleClick(this@LearnerHomeActivity) }
                vPrivateClassJoinNow.onClick { openPrivateClassUrl(this@LearnerHomeActivity, privateClass.data, it!!) }
                // Stored before updateTimedValues runs, because that method reads the field rather
                // than the parameter.
                this.privateClass = privateClass.data
                updateTimedValues()
                vPrivateClass.visible()
            }
            privateClass is Result.Empty -> {
                vFindPrivateClass.visible()
                vPrivateClass.gone()
            }
            else -> {
                vFindPrivateClass.gone()
                vPrivateClass.gone()
            }
        }
    }

    /**
     * Null counts reach setTextWithVisibility as null strings. The view-more toggle appears only
     * when the organization requirements text is not blank.
     */
    private fun onWeeklyProgress(progress: Result<WeeklyProgress>) {
        when {
            progress is Result.Success -> {
                vThisWeekCard.visible()
                vMinutesNumber.setTextWithVisibility(progress.data.timeOnTaskMinutes?.toString())
                vLessonsNumber.setTextWithVisibility(progress.data.lessonsCompleted?.toString())
                vClassesNumber.setTextWithVisibility(progress.data.classesAttended?.toString())
                vMoreText.setVisible(!progress.data.organizationRequirements.isBlank())
                vWeeklyInfoText.text = progress.data.organizationRequirements.fromHTML()
            }
            else -> vThisWeekCard.gone()
        }
    }

    /**
     * When the activity was opened with a "unit" extra, a successful list skips the normal reveal.
     * The loading screen stays on while checkExtras starts loading that unit, if the list holds it.
     */
    private fun onNewUnits(result: Result<List<UnitProgress>>) {
        // Every successful list is reported to the view model before the branch below decides how
        // to show it.
        if (result is Result.Success) viewModel.onUnitsObserved(result)
        when {
            result is Result.Loading -> {
                vLoading.showLoadingScreen()
                vEmptyContent.gone()
                vUnitsList.gone()
            }
            // This branch leaves the loading screen up. It is the only caller of checkExtras.
            result is Result.Success && intent.hasExtra("unit") -> {
                adapter.updateContent(result.data)
                setUnitsViewSize(result.data.count())
                // A unit that is not in the list drops the extra and takes the normal reveal.
                if (!checkExtras()) {
                    intent.removeExtra("unit")
                    // The second call cannot take this branch again because the extra is gone, so
                    // it falls through to the reveal below.
                    onNewUnits(result)
                }
            }
            else -> vLoading.hideLoadingScreen {
                when {
                    result is Result.Success -> {
                        vEmptyContent.gone()
                        vUnitsList.visible()
                        adapter.updateContent(result.data)
                        setUnitsViewSize(result.data.count())
                        processDeepLinks()
                    }
                    result is Result.Empty -> {
                        vUnitsList.gone()
                        vEmptyContent.visible()
                    }
                }
            }
        }
    }

    /**
     * Returns true when an extra matched a unit in the adapter. A nonzero "unit" extra that is not
     * found returns false without trying "goal". Since onNewUnits calls this only when "unit"
     * exists, the "goal" lookup runs only when "unit" holds 0.
     */
    private fun checkExtras(): Boolean {
        val unitNumber = intent.getIntExtra("unit", 0)
        if (unitNumber != 0) {
            adapter.findById(unitNumber)?.let { (index, trackProgress) ->
                vUnitsList.smoothScrollToPosition(index)
                // Removing the extra before posting the unit keeps later unit lists from launching
                // it again.
                intent.removeExtra("unit")
                // Posting the unit leads to a loadedUnit result, which onUnitLoaded hands to
                // onTrackLoaded.
                viewModel.unitToLoad.postValue(trackProgress)
                return true
            }
            return false
        }
        val trackId = intent.getStringExtra("goal")
        if (trackId != null) {
            // A matched goal only scrolls to it; no unit load is requested.
            adapter.findById(trackId)?.also { (index, _) ->
                intent.data = null
                vUnitsList.smoothScrollToPosition(index)
                return true
            }
        }
        return false
    }

    private fun hideMoreCard() {
        vMoreText.textResource = R.string.view_more
        vMoreText.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, R.drawable.ic_add_circle, 0
        )
        vMoreCard.gone()
        vGrayBackground.gone()
    }

    private fun showMoreCard() {
        vMoreText.textResource = R.string.less
        vMoreText.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, R.drawable.ic_minus_circle, 0
        )
        vMoreCard.visible()
        vGrayBackground.visible()
    }

    /**
     * Big devices get a plain vertical list. Other devices get a horizontal carousel that snaps
     * the nearest item to the center and zooms items by position.
     */
    private fun createUnitsView() {
        vUnitsList.visible()
        val layoutManager = if (Utility.isBigDevice) LinearLayoutManager(this)
        else CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true).also {
            vUnitsList.addOnScrollListener(CenterScrollListener())
            it.setPostLayoutListener(CarouselZoomPostLayoutListener())
        }
        vUnitsList.layoutManager = layoutManager
        vUnitsList.setHasFixedSize(true)
        vUnitsList.adapter = adapter
    }

    private fun setUnitsViewSize(items: Int) {
        // On big devices the height grows with the list, e.g. 3 units give 750 dp. On others it is
        // fixed at 328 dp, one carousel card. The value is converted to pixels.
        vUnitsList.layoutParams.height = (if (Utility.isBigDevice) 250 * items else 328).dpToPx
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResumed()
        // Restarts the adapter subscriptions that onPause disposed.
        adapter.updateSubscriptions()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPaused()
        adapter.disposeAll()
    }

    override fun onDestroy() {
        // The timer is cancelled before the activity is torn down, so no tick posts
        // updateTimedValues to destroyed views.
        timer.cancel()
        super.onDestroy()
    }

    /**
     * Achievement units open the test screen; all other statuses open the activity sequence. For
     * example, 2 completed lessons give lessonOffset 2 and lessonNumber 3. The screen starts for a
     * result with request code 33.
     */
    private fun onTrackLoaded(lessonId: String, unit: UnitProgress?) {
        if (unit == null) return
        val intent = if (unit.status == UnitProgress.UnitStatus.ACHIEVEMENT) Intent(this, AchievementTestActivity::class.java)
        else Intent(appController(), ActivitySequenceActivity::class.java)
        intent.putExtra("goal", unit.unitTitle)
        intent.putExtra("lessonOffset", unit.completedLessonsCount)
        intent.putExtra("lessonNumber", unit.completedLessonsCount + 1)
        intent.putExtra("id", unit.trackId)
        intent.putExtra("lesson", lessonId)
        startActivityForResult(intent, 33)
        // unitToLoad is cleared and the loading screen hidden once the next screen has been
        // requested.
        viewModel.unitToLoad.postValue(null)
        vLoading.hideLoadingScreen {}
    }

    private fun processDeepLinks() {}

    /**
     * Parses startTime with the backend format. With a duration it returns the full date without
     * the year and a short start time, capitalized in the default locale, then " - " and a short
     * end time. For example, a 45-minute class at 10:00 ends at 10:45. Without a duration it
     * returns just the short start time.
     */
    private fun formatTime(startTime: String, duration: Int? = null): String {
        val startCalendar = Calendar.getInstance()
        startCalendar.time = Utility.backendDateFormat.parse(startTime)!!

        if (duration != null) {
            return DateFormat
                .getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)
                .removeYear()
                .format(startCalendar.time)
                .capitalize(Locale.getDefault())
                .let { "$it - " } + run {
                startCalendar.add(Calendar.MINUTE, duration)
                DateFormat
                    .getTimeInstance(DateFormat.SHORT)
                    .format(startCalendar.time) } } else {
            return DateFormat
                .getTimeInstance(DateFormat.SHORT)
                .format(startCalendar.time)
        }
    }

    /**
     * Each class card shows either its join button or its schedule button. The shared class-soon
     * banner shows if either class is open. Group is checked after private, so when both are open
     * the banner button joins the group class, because the later onClick replaces the earlier one.
     */
    internal fun updateTimedValues() {
        var joinPrivate = false
        var joinGroup = false

        privateClass?.let {
            val startCalendar = Calendar.getInstance()
            startCalendar.time = Utility.backendDateFormat.parse(it.startTime)!!
            // isTimeToJoinClass decides from the start and duration whether the join window is
            // open.
            joinPrivate = isTimeToJoinClass(startCalendar, it.duration)
            vPrivateClassJoinNow.setVisible(joinPrivate)
            vPrivateClassSeeSchedule.setVisible(!joinPrivate)

            if (joinPrivate) {
                vClassSoonContainer.visible()
                vClassSoonButton.onClick {
                    // The handler re-reads the field when clicked, so it uses whatever private
                    // class is current at that moment.
                    privateClass?.let { pc -> openPrivateClassUrl(this@LearnerHomeActivity, pc, it!!) }
                }
            }
        }

        groupClass?.let {
            joinGroup = isTime(it)
            vGroupClassJoinNow.setVisible(joinGroup)
            vGroupClassSeeSchedule.setVisible(!joinGroup)

            if (joinGroup) {
                vClassSoonContainer.visible()
                vClassSoonButton.onClick {
                    groupClass?.let { gc -> joinFromTimedValues(this@LearnerHomeActivity, gc) }
                }
            }
        }

        if (!joinGroup && !joinPrivate) {
            vClassSoonContainer.gone()
        }
    }

    /**
     * Turns the window bounds from the form yyyy-MM-ddTHH:mm:ssZ into "yyyy-MM-dd HH:mm:ss" and
     * reads them as UTC. Returns true only while now is strictly after the start and strictly
     * before the end. Before API 26, or on any parse error, it returns false.
     */
    private fun isTime(groupClass: GroupClass): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val now = ZonedDateTime.now(ZoneId.of("UTC"))
                val myFormatObj =
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("UTC"))
                ZonedDateTime.parse(groupClass.startOfJoiningWindow.replace("T", " ").replace("Z", ""), myFormatObj)
                    .isBefore(now) && ZonedDateTime.parse(
                    groupClass.endOfJoiningWindow.replace("T", " ").replace("Z", ""), myFormatObj
                ).isAfter(
                    now
                )
            } else false
        } catch (t: Throwable) {
            false
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(context: Context): Intent {
            return Intent(context, LearnerHomeActivity::class.java)
        }
    }

    /**
     * Joins the group class and opens its link in the browser.
     */
    suspend fun GroupClass.joinGroupClass() {
        // The join request runs on the IO dispatcher and the result is handled back on the
        // caller's context. An error body is read as an ErrorResponse and its message is toasted.
        // Any exception inside the block, including a missing body or an unreadable error, shows
        // the generic error toast instead.
        runCatching {
            val result = withContext(Interactors.iCoroutine.IO) {
                joinGroupClassCall(this@joinGroupClass)
            }

            if (result.isSuccessful) {
                browse(result.body()!!.url)
            } else {
                val errorResponse = result.errorBody()!!.string().fromJson<ErrorResponse>()
                Toast.makeText(
                    this@LearnerHomeActivity,
                    errorResponse.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }.onFailure {
            Toast.makeText(
                this@LearnerHomeActivity,
                R.string.error_something_wrong,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
