/*
 * Groups the native notification helpers in a companion object. scheduleNotification packs a
 * notification's fields into WorkManager input data and enqueues a one-time NotificationWorker
 * job. createNotificationChannel registers the default high-importance channel from string
 * resources. fetchToken asks Firebase Messaging for the device token and answers a Flutter
 * method-channel result when that task finishes. MainActivity sets up the channel in onCreate
 * before scheduling from intents, and routes the fcm channel's getToken here.
 */
package br.com.torvorio.call

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import br.com.torvorio.call.worker.NotificationWorker
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import io.flutter.plugin.common.MethodChannel

class NotificationHelper {
    companion object Holder {
        /**
         * Each call enqueues a new, separate request, because enqueue is used without a unique
         * work name; two calls with the same unique value give two jobs.
         */
        fun scheduleNotification(
            context: Context,
            send: Boolean,
            unique: String,
            title: String,
            body: String,
            image: String?,
            category: String?,
            timestamp: String?,
            soundUri: String?,
            channelId: String?
        ) {
            val workRequest = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
            val dataBuilder = Data.Builder()
            // Optional values are written only when non-null, so the worker finds the key absent
            // rather than holding a null. channelId is stored under the key channelID, with
            // different capitalisation.
            if (category != null) {
                dataBuilder.putString("category", category)
            }
            if (timestamp != null) {
                dataBuilder.putString("timestamp", timestamp)
            }
            if (image != null) {
                dataBuilder.putString("image", image)
            }
            if (soundUri != null) {
                dataBuilder.putString("soundUri", soundUri)
            }
            if (channelId != null) {
                dataBuilder.putString("channelID", channelId)
            }
            dataBuilder.putString("unique", unique)
            dataBuilder.putString("body", body)
            dataBuilder.putString("title", title)
            dataBuilder.putBoolean("send", send)
            workRequest.setInputData(dataBuilder.build())
            WorkManager.getInstance(context).enqueue(workRequest.build())
        }

        fun createNotificationChannel(context: Context) {
            // NotificationChannel exists only from API 26, so on older versions nothing is
            // created.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val name = context.getString(R.string.channel_default_name)
            val description =
                context.getString(R.string.channel_default_description)
            val channelID =
                context.getString(R.string.channel_default_id)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelID, name, importance)
            channel.description = description
            channel.enableLights(true)
            channel.lightColor = Color.YELLOW
            channel.enableVibration(true)
            // Entries alternate off and on durations in milliseconds, starting with an off period.
            channel.vibrationPattern = longArrayOf(1, 2, 3)
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Calling this again with the same id does not reset the importance, lights or
            // vibration of an existing channel.
            notificationManager.createNotificationChannel(channel)
        }

        /**
         * Returns at once; the Flutter result is answered a single time, from the completion
         * listener, whether the task succeeds, fails or is cancelled.
         */
        fun fetchToken(result: MethodChannel.Result) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task -> deliverTokenResult(result, task) }
        }

        /**
         * On failure, the exception's localized message is used as the error code and its plain
         * message as the details; a failure with no message, or a cancelled task, gives the code
         * "token_failed".
         */
        private fun deliverTokenResult(result: MethodChannel.Result, task: Task<String>) {
            if (!task.isSuccessful) {
                val exception = task.exception
                // The exception's message fills the error message, and its cause, which may be
                // null, fills the details.
                result.error(exception?.localizedMessage ?: "token_failed", exception?.message, exception?.cause)
                return
            }
            result.success(task.result)
        }
    }
}
