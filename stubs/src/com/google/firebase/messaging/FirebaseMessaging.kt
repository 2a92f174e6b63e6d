// Stand-in for Firebase Cloud Messaging, whose server can't be had: the token is made here, not by FCM.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * This token is drawn anew each time the process starts, while FCM's token lasts across
     * launches.
     */
    private val installToken = UUID.randomUUID().toString()

    /**
     * This install's messaging token, made once at random and kept.
     */
    val token: Task<String>
        get() = Tasks.forResult(installToken)

    companion object {
        private val messaging = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = messaging
    }
}
