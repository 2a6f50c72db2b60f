/*
 * Lists reminder offsets in minutes, where none is marked as -1 instead of an offset. Each
 * constant has two localized labels: one that names the offset and one worded for a notification.
 * The companion getValue turns a stored minute count back into a constant.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R

/**
 * The offset is in minutes, so oneDay is 1440 (24 × 60) and oneWeek is 10080 (7 × 1440).
 */
enum class TaskMinutesReminder(val value: Int) {
  none(-1),
  onEvent(0),
  fiveMinutes(5),
  fifteenMinutes(15),
  thirtyMinutes(30),
  oneHour(60),
  twoHours(120),
  fourHours(240),
  oneDay(1440),
  oneWeek(10080),
  ;

  val string: String
    get() {
      return when (this) {
        none -> AppDelegate.res.getString(R.string.None)
        onEvent -> AppDelegate.res.getString(R.string.On_event)
        fiveMinutes -> AppDelegate.res.getString(R.string.Five_minutes)
        fifteenMinutes -> AppDelegate.res.getString(R.string.Fifteen_minutes)
        thirtyMinutes -> AppDelegate.res.getString(R.string.Thirty_minutes)
        oneHour -> AppDelegate.res.getString(R.string.One_hour)
        twoHours -> AppDelegate.res.getString(R.string.Two_hours)
        fourHours -> AppDelegate.res.getString(R.string.Four_hours)
        oneDay -> AppDelegate.res.getString(R.string.One_Day)
        oneWeek -> AppDelegate.res.getString(R.string.One_week)
      }
    }

  /**
   * This gives the same offset as a relative phrase, so the wording differs from string: onEvent
   * reads Now and oneDay reads Tomorrow.
   */
  val notificationString: String
    get() {
      return when (this) {
        none -> AppDelegate.res.getString(R.string.None)
        onEvent -> AppDelegate.res.getString(R.string.Now)
        fiveMinutes -> AppDelegate.res.getString(R.string.In_five_minutes)
        fifteenMinutes -> AppDelegate.res.getString(R.string.In_fifteen_minutes)
        thirtyMinutes -> AppDelegate.res.getString(R.string.In_thirty_minutes)
        oneHour -> AppDelegate.res.getString(R.string.In_one_hour)
        twoHours -> AppDelegate.res.getString(R.string.In_two_hours)
        fourHours -> AppDelegate.res.getString(R.string.In_four_hours)
        oneDay -> AppDelegate.res.getString(R.string.Tomorrow)
        oneWeek -> AppDelegate.res.getString(R.string.In_one_week)
      }
    }

  companion object {
    /**
     * Scans all constants in order; -1 returns none, but a count that matches no constant, such as
     * 45, returns onEvent.
     */
    fun getValue(value: Int): TaskMinutesReminder {
      TaskMinutesReminder.values()
          .forEach {
            if (it.value == value) return it
          }
      return onEvent
    }
  }
}
