/*
 * Schedules and cancels exact alarms that fire MyNotification for task reminders.
 * scheduleNotification builds the text, stores a random ID on the task and uses that ID as the
 * PendingIntent request code. removeNotification rebuilds an intent with the same component and
 * request code, so the alarm manager matches and cancels it; extras take no part in that match.
 */
package net.alvedor.repcamp.ui.generic.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.utils.GeneralUtils
import java.util.Date

object MyNotificationManager {
    fun scheduleNotification(task: Task) {
        val date = task.dateReminder ?: return

        // Reminders with no date, or with a date not after now, are skipped, so nothing is
        // scheduled in the past.
        if(!date.after(Date())) return


        // This creates an intent to call our MyNotification BroadcastReceiver when the alarm is triggered
        val intent = Intent(AppDelegate.myContext, MyNotification::class.java)

        val notificationId = GeneralUtils.getRandomUID()

        val title: String
        val message: String
        // Appointments show the title with the reminder offset text; other tasks put everything in
        // the title, including the start date when one exists, and leave the message empty.
        if(task.type == TaskType.appointment) {
            title = task.title
            message = task.reminderMinutosBeforeStart.notificationString
        }
        else {
            if(task.startAt != null)
                title = String.format(AppDelegate.res.getString(R.string.Remember_xxx_before_xxx), task.title, task.startAt!!.dateToString(DateFormat.humanReadableDate.format))
            else title = String.format(AppDelegate.res.getString(R.string.Remember_xxx), task.title)

            message = ""
        }


        val bundle = Bundle()
        val notificationInfo = NotificationInfo(title, message, notificationId, Entity.task.stringValue, task.GUID, LoginController.sharedInstance().loggedInCompany?.companyUserGUID )
        bundle.putSerializable("notification", notificationInfo)
        intent.putExtra("bundle", bundle)

        // Saving the ID on the task lets removeNotification be called with it later.
        TaskRepository.updateNotificationID(task.GUID, notificationId)

        val pendingIntent = PendingIntent.getBroadcast(AppDelegate.myContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val alarmManager = AppDelegate.myContext?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Fires at the reminder's wall-clock time, waking the device and allowed even while it is
        // idle.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.time, pendingIntent)
    }

    fun removeNotification(notificationID: Int) {
        val intent = Intent(AppDelegate.myContext, MyNotification::class.java)
        val pendingIntent = PendingIntent.getBroadcast(AppDelegate.myContext, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = AppDelegate.myContext?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }


}
