/*
 * Checks the caller, then reads the notification's fields from the work's input data and inserts
 * one row into the notifications table. After that it may post a system notification. A missing
 * unique, title or body fails the work before anything is stored, while category, image and
 * timestamp may be absent.
 */
package br.com.torvorio.call.worker

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.database.DatabaseGateway
import br.com.torvorio.call.R
import guard.AccessGuard

/**
 * Stores the notification that NotificationHelper.scheduleNotification hands over, keyed by
 * "unique", and posts it when "send" is true.
 */
class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {

        // Throws SecurityException, which fails the work, when the calling uid is not this app's.
        AccessGuard.instance().check()

        // Returning failure here leaves the table untouched. The row and the notification both
        // need these three fields.
        val unique = inputData.getString("unique") ?: return Result.failure()
        val title = inputData.getString("title") ?: return Result.failure()
        val body = inputData.getString("body") ?: return Result.failure()

        val values = ContentValues().apply {
            put("key", unique)
            put("title", title)
            put("body", body)
            // An absent optional field is put as null, so its column holds NULL.
            put("category", inputData.getString("category"))
            put("image", inputData.getString("image"))
            // Numeric text lands as a number through the column's INT affinity.
            put("timestamp", inputData.getString("timestamp"))
        }

        val store = DatabaseGateway(applicationContext)
        val db = store.openWritable()
        store.insert(db, "notifications", null, values)
        db.close()

        // Storing comes first, so the row is kept even when send is false or absent.
        if (inputData.getBoolean("send", false)) {
            post(unique, title, body)
        }
        return Result.success()
    }

    private fun post(unique: String, title: String, body: String) {
        // A channelID in the input wins. Without one, the channel id from resources is used.
        val channelId = inputData.getString("channelID")
            ?: applicationContext.getString(R.string.channel_default_id)
        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
        // A sound is set only when soundUri is given.
        inputData.getString("soundUri")?.let { builder.setSound(Uri.parse(it)) }
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Tag unique with id 0: a later notification with the same unique replaces this one
        // instead of adding a second.
        manager.notify(unique, 0, builder.build())
    }
}
