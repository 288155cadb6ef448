/*
 * Date and time helpers built around the backend's UTC format, plus a screen-size check and the
 * choice of which screen to open.
 */
package com.fennotra.news.mixin

import android.app.Activity
import android.content.Intent
import com.fennotra.news.AppController
import com.fennotra.news.view.learnerHome.LearnerHomeActivity
import com.fennotra.news.view.units.GuideActivity
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * apply changes the receiver itself, so these return the same formatter with its zone replaced.
 */
fun DateFormat.withUTCTimezone(): DateFormat = apply { timeZone = TimeZone.getTimeZone("UTC") }
fun DateFormat.withUserTimezone(): DateFormat = apply { timeZone = TimeZone.getTimeZone(UserInteractor.timezoneString) }
// A class can be joined from five minutes before its start until its duration (in minutes) has passed.
@Throws(ParseException::class)
fun isTimeToJoinClass(scheduleStartTime: Calendar, duration: Int): Boolean {
  // formatter is the shared backendDateFormat, now left in the user's zone. Formatting and then
  // parsing through it gives the current instant with its milliseconds dropped.
  val formatter = Utility.backendDateFormat.withUserTimezone()
  val currentTimeString = formatter.format(Calendar.getInstance().timeInMillis) ?: return false
  val backendTimeMili = Utility.backendDateFormat.parse(currentTimeString)?.time ?: return false
  val difference = scheduleStartTime.timeInMillis - backendTimeMili
  // difference is the start time minus now, in ms. At 240000 (four minutes early) the first test
  // passes. With a duration of 30, -1200000 (twenty minutes in) passes the second test, since
  // 1200000 < 1800000.
  return (difference >= 0 && difference < 300000) || ((difference <= 0 && abs(difference) < (duration * 60 * 1000)))
}
// Strips the year and its separators from the localized date pattern.
fun DateFormat.removeYear(): SimpleDateFormat {
  if (Locale.getDefault().toLanguageTag() == "vi-VN")
    return SimpleDateFormat("d MMMM", Locale.getDefault())
  // Throws ClassCastException when the format is not a SimpleDateFormat.
  val simpleDateFormat = this as SimpleDateFormat
  // Example: "MMM d, y" loses ", y" to give "MMM d", and "dd.MM.yy" loses ".yy" to give "dd.MM".
  val shortDateFormat = simpleDateFormat.toLocalizedPattern()
    .replace("[.,/'-]y+".toRegex(), "")
    .replace("y+[.,/'-]".toRegex(), "")
    .replace(", y+".toRegex(), "")
    .replace("y+".toRegex(), "")
    .replace("\\s+$".toRegex(), "")
    .replace("'.*'.$".toRegex(), "")
    .replace("'[^\\W\\d_]+'\$".toRegex(), "")
    .replace("\\s+$".toRegex(), "")
  return SimpleDateFormat(shortDateFormat, Locale.getDefault()).also {
    it.timeZone = simpleDateFormat.timeZone
  }
}

fun guideOrLH(activity: Activity): Intent {
  return if (Interactors.cacheManager.features.hasLearnerHomeEnabled) {
    LearnerHomeActivity.newInstance(activity)
  } else {
    Intent(activity, GuideActivity::class.java)
  }
}

object Utility {
  /** The backend's date-times, read and written in UTC unless a caller sets another zone. */
  val backendDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).withUTCTimezone()
  /**
   * Recomputed from the current configuration on each read; a smallest width of 600dp or more
   * counts as big.
   */
  val isBigDevice: Boolean
    get() = AppController.get().resources.configuration.smallestScreenWidthDp >= 600
}
