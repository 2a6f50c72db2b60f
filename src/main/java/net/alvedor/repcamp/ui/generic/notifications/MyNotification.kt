/*
 * Receives the alarm broadcast for a task reminder and posts a notification that opens the splash
 * screen when tapped. It reads the NotificationInfo from the intent's bundle and rechecks the
 * task's current state and the saved sign-in before posting.
 */
package net.alvedor.repcamp.ui.generic.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.ui.splashscreen.SplashScreenAct

class MyNotification: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        val bundle = intent.getBundleExtra("bundle")
        val info = bundle?.getSerializable("notification")

        // Any other payload, a task no longer found, a reminder switched off since scheduling, or
        // no company saved as last signed in makes the receiver return silently.
        if(info is NotificationInfo) {
            val task = TaskController.sharedInstance().find(info.guid) ?: return
            if(task.isReminderOn != 1) return

                if (AppDelegate.sharedPreferences.getString("last_company_guid_signed_in", null) == null) return


                val startupIntent = Intent(context, SplashScreenAct::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("bundle", intent.getBundleExtra("bundle"))
                    // The action is set to the task GUID so PendingIntents sharing request code 0
                    // stay distinct per task; otherwise FLAG_UPDATE_CURRENT would overwrite
                    // another task's bundle.
                    action = info.guid
                }

                val pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    startupIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val notification = NotificationCompat.Builder(context, AppDelegate.tasksChannelId)
                    .setSmallIcon(R.drawable.rc_logo_blue)
                    .setContentTitle(info.title)
                    .setContentText(info.message)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()


                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Uses the ID chosen at scheduling time, so a later post with the same ID replaces
                // this notification.
                manager.notify(info.notificationID, notification)
        }
    }
}
