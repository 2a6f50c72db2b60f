/*
 * Builds the SQL pieces for filtering and sorting task queries: plain order-by strings, and Clause
 * objects that each pair the keyword AND with a condition on columns such as startAt, status,
 * assignee, created or closeDate. Every date window is worked out from a new Date at each call, so
 * a clause built before midnight keeps the previous day's bounds. The current user's identity
 * comes from the logged-in company and user on LoginController, and falls back to an empty string
 * when nobody is logged in. It also supplies a greeting that depends on the time of day.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateByAdding
import net.alvedor.repcamp.AlvedorKit.dateBySubtracting
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.hour
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController

object TaskFilterClause {
 val orderByCreationDate = "created DESC"
 // Tasks without a due date are sorted last
 val orderByDueDate = "CASE WHEN startAt = '' OR startAt IS NULL THEN 1 ELSE 0 END, startAt ASC"
 val orderByPriority = "priority DESC"
 val orderByCloseDate = "closeDate DESC"
 val orderByUpdatedDate = "updated ASC"

 /**
  * Returns the logged-in company user GUID, or an empty string when there is no logged-in company
  * or its GUID is null.
  */
 fun me(): String = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""

 /**
  * Returns only the first name, which is empty when no user is logged in or the user has no first
  * name.
  */
 fun meName(): String {
  var firstName =  ""
  LoginController.sharedInstance().loggedInUser?.let {
   firstName = it.firstName ?: ""
  }
  return firstName
 }

 /**
  * The four ranges together cover hours 0 to 23; for example, hour 16 gives Good afternoon and
  * hour 17 gives Good evening, and any other value yields an empty string.
  */
 fun whatsNow(): String {
  val hour = Date().hour()
  return when {
   hour in 0..11 -> AppDelegate.res.getString(R.string.Good_morning)
   hour in 12..16 -> AppDelegate.res.getString(R.string.Good_afternoon)
   hour in 17..20 -> AppDelegate.res.getString(R.string.Good_evening)
   hour in 21..23 -> AppDelegate.res.getString(R.string.Good_night)
   else -> ""
  }
 }

 fun assignedToMeClause(): Clause {
  val meGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
  // Matches tasks where the user is either the assignee or a user in the joined taskreps table, so
  // the query must join taskreps under that name.
  return Clause("AND", "(assigneeGUID = '$meGUID' OR taskreps.userGUID = '$meGUID') ")
 }

 fun notAssignedToMeClause(): Clause {
  val meGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
  // This is the opposite of the clause above: both the assignee and the taskreps user must differ
  // from the current user.
  return Clause("AND", "(assigneeGUID <> '$meGUID' AND taskreps.userGUID <> '$meGUID') ")
 }

 /**
  * The bound is the start of today, so a task due earlier today is not overdue, and the first test
  * excludes an empty startAt.
  */
 fun overdueClause(): Clause =
  Clause("AND", "startAt <> '' AND startAt < '${Date().dateAtStartOfDay().dateToString()}'")

 fun concludedClause(): Clause =
  Clause("AND", "t.status IN ('${TaskStatus.concludedKeys.joinToString("', '")}')")

 fun notConcludedClause(): Clause =
  Clause("AND", "t.status IN ('${TaskStatus.notConcludedKeysForCase.joinToString("', '")}')")

 fun pendingOnlyClause(): Clause =
  Clause("AND", "t.status = '${TaskStatus.pendingKey}'")

 fun workingOnClause(): Clause =
  Clause("AND", "status='${TaskStatus.inProgressKey}'")

 fun completedOnlyClause(): Clause =
  Clause("AND", "t.status = '${TaskStatus.doneKey}'")

 fun rejectedOnlyClause(): Clause =
  Clause("AND", "t.status = '${TaskStatus.rejectedKey}'")

 fun pinnedClause(): Clause =
  Clause("AND", "pinned=1")

 /**
  * Both bounds are inclusive: the start and the end of the current day.
  */
 fun todayClause(): Clause =
  Clause("AND", "startAt >= '${Date().dateAtStartOfDay().dateToString()}' AND startAt <= '${Date().dateAtEndOfDay().dateToString()}'")

 fun tomorrowClause(): Clause =
  Clause("AND", "startAt >= '${Date().dateByAdding(TimeUnit.day, 1).dateAtStartOfDay().dateToString()}' AND startAt <= '${Date().dateByAdding(TimeUnit.day, 1).dateAtEndOfDay().dateToString()}'")

 /**
  * The window covers eight calendar days; for example, a call on the 10th matches from 00:00 on
  * the 10th through the end of the 17th.
  */
 fun nextSevenDaysClause(): Clause =
  Clause("AND", "startAt >= '${Date().dateAtStartOfDay().dateToString()}' AND startAt <= '${Date().dateByAdding(TimeUnit.day, 7).dateAtEndOfDay().dateToString()}'")

 fun noDueDateClause(): Clause =
  Clause("AND", "(startAt IS NULL OR startAt='')")

 /**
  * The window uses assignedAt rather than startAt and runs from the start of the day seven days
  * back to the end of today, so on the 10th it covers the 3rd through the 10th.
  */
 fun inboxClause(): Clause =
  Clause("AND", "assignedAt >= '${Date().dateBySubtracting(TimeUnit.day, 7).dateAtStartOfDay().dateToString()}' AND assignedAt <= '${Date().dateAtEndOfDay().dateToString()}'")

 /**
  * Matches tasks the current user created but assigned to someone else.
  */
 fun assignedByMeClause(): Clause =
  Clause("AND", "createdByGUID='${me()}' AND assigneeGUID<>'${me()}'")

 /**
  * The window runs from two days back through today, so on the 10th it covers the 8th, 9th and
  * 10th.
  */
 fun recentlyCreatedClause(): Clause =
  Clause("AND", "created >= '${Date().dateBySubtracting(TimeUnit.day, 2).dateAtStartOfDay().dateToString()}' AND created <= '${Date().dateAtEndOfDay().dateToString()}'")

 fun recentlyCompletedClause(): Clause =
  Clause("AND", "closeDate >= '${Date().dateBySubtracting(TimeUnit.day, 2).dateAtStartOfDay().dateToString()}' AND closeDate <= '${Date().dateAtEndOfDay().dateToString()}'")

 /**
  * The dates are used exactly as given, without moving them to the start or end of the day, and
  * both bounds are inclusive.
  */
 fun betweenDatesClause(from: Date, to: Date): Clause =
  Clause("AND", "startAt >= '${from.dateToString()}' AND startAt <= '${to.dateToString()}'")
}
