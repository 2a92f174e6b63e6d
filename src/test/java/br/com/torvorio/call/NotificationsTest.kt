/*
 * Checks that notifications from launch extras, later intents and scheduleNotification are stored,
 * and that only those scheduled with send true are posted. Keys are listed newest first. Posted
 * notifications are read from Robolectric's shadow of the NotificationManager.
 */
package br.com.torvorio.call

import android.app.NotificationManager
import dart.App
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotificationsTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Launching with these extras stores n-1 with timestamp 100.
     */
    private fun launch() = App(JSONObject("""{"unique": "n-1", "title": "Driver on the way", "body": "Arrives soon", "timestamp": "100"}"""))

    private fun keys(app: App) = column(app.call("database", "getNotifications"), "key")

    private fun posted() = shadowOf(context.getSystemService(NotificationManager::class.java)!!).allNotifications

    @Test
    fun intentsWithTitleAndBodyAreStoredAndOnlySentOnesPosted() {
        val app = launch()
        app.run("""intent {"unique": "n-2", "title": "Trip finished", "body": "Rate it", "category": "trip", "timestamp": "200"}""")
        // Lacking a body, n-3 is never stored.
        app.run("""intent {"unique": "n-3", "title": "No body"}""")
        assertEquals(listOf("n-2", "n-1"), keys(app))
        // Stored intents are not posted.
        assertTrue(posted().isEmpty())

        // send is true, so n-4 is both stored and posted. The last argument is the channel: null
        // here and "chat" for n-5.
        NotificationHelper.scheduleNotification(context, true, "n-4", "Promo", "10% off", null, null, "300", null, null)
        NotificationHelper.scheduleNotification(context, true, "n-5", "Chat", "New message", null, null, "400", "content://sounds/ding", "chat")
        assertEquals(listOf("n-5", "n-4", "n-2", "n-1"), keys(app))
        // Sorting by title puts Chat before Promo. Destructuring throws if fewer than two were
        // posted.
        val (chat, promo) = posted().sortedBy { it.extras.getString("android.title") }
        // With no channel given, the worker falls back to channel_default_id.
        assertEquals(context.getString(R.string.channel_default_id), promo.channelId)
        assertEquals("chat", chat.channelId)
    }

    @Test
    fun getTokenAnswersTheSameTokenEachTime() {
        val app = App()
        val token = app.call("fcm", "getToken")
        // The token must be non-blank, and a second call on the same App must give the same token.
        assertTrue(token.matches(Regex("success \\S+")))
        assertEquals(token, app.call("fcm", "getToken"))
    }

    @Test
    fun storedNotificationsAreListedCountedAndDeleted() {
        val app = launch()
        app.run("""intent {"unique": "n-2", "title": "Trip finished", "body": "Rate it", "timestamp": "200"}""")
        val rows = successArray(app.call("database", "getNotifications"))
        assertEquals("Trip finished", rows.getJSONObject(0).getString("title"))
        // The count comes back as the double 2.0, hence the text.
        assertEquals("success 2.0", app.call("database", "getNotificationsCount"))

        // Rows list newest first, so row 1 is n-1. Its id is sent as a String.
        val first = rows.getJSONObject(1).getLong("id").toString()
        assertEquals("success true", app.call("database", "deleteNotification", hashMapOf("id" to first)))
        assertEquals("success 1.0", app.call("database", "getNotificationsCount"))
        assertEquals(listOf("n-2"), keys(app))
    }
}
