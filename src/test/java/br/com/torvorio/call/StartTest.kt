/*
 * Checks that starting the app creates the default notification channel with its name and
 * description from string resources. It also checks that each of the three channels answers a
 * known method and replies notImplemented to an unknown one.
 */
package br.com.torvorio.call

import android.app.NotificationManager
import dart.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StartTest : AppTest() {
    @Test
    fun startCreatesTheNotificationChannelAndAnswersOnEachChannel() {
        val app = App()
        val context = RuntimeEnvironment.getApplication()
        val channel = context.getSystemService(NotificationManager::class.java)!!
            .getNotificationChannel(context.getString(R.string.channel_default_id))
        assertEquals(context.getString(R.string.channel_default_name), channel.name)
        assertEquals(context.getString(R.string.channel_default_description), channel.description)

        assertEquals("success true", app.call("places", "initInstance", hashMapOf("apiKey" to "key")))
        assertTrue(app.call("fcm", "getToken").startsWith("success "))
        // No settings were inserted, so the read gives success null.
        assertEquals("success null", app.call("database", "getSettings"))
        for (name in listOf("places", "fcm", "database")) {
            assertEquals("notImplemented", app.call(name, "noSuchMethod"))
        }
    }
}
