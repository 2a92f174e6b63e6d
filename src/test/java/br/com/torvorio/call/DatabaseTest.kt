/*
 * Drives the database channel through App.call and checks its text replies. Inserts refuse a
 * duplicate key, updates refuse a missing row, reads give null once a row is gone, and a call from
 * another uid is refused before any of this. JUnit makes a new instance for each test, so each
 * test starts its own App, after AppTest has reset WorkManager.
 */
package br.com.torvorio.call

import android.os.Process
import dart.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowBinder

class DatabaseTest : AppTest() {
    private val app = App()

    /**
     * Arguments go as a HashMap of name to value, the shape the channel's handlers read.
     */
    private fun db(method: String, vararg arguments: Pair<String, Any?>) = app.call("database", method, hashMapOf(*arguments))

    /**
     * Every field but placeId and address is fixed, so calls differ only in these two.
     */
    private fun address(placeId: String, address: String) = arrayOf(
        "placeId" to placeId, "latitude" to -23.56, "longitude" to -46.65, "address" to address, "types" to "MUSEUM", "timestamp" to 1L
    )

    /**
     * Only supportNumber and limit vary, so the test can see updateSettings rewrite exactly these.
     */
    private fun settings(supportNumber: String, limit: Double) = arrayOf(
        "suport_number" to supportNumber, "franchise" to "sp", "auth_uid" to "u-1", "init_zoom" to 15.0,
        "travel_percent" to 0.1, "discount_bank" to 0.05, "min_bank" to 10.0, "min_payment" to 8.5, "growth" to 1.2,
        "limit" to limit, "init" to 5.0, "min_distance" to 500.0, "tax" to 0.15, "minutes_cancel" to 5.0,
        "blocked" to 0, "suspend" to null, "terms" to 3, "delete" to 1765790000000L, "gender" to 1,
        "call" to true, "center" to false, "timestamp" to 1765790000000L
    )

    @Test
    fun addressesAreStoredUpdatedReadAndDeleted() {
        assertEquals("success true", db("insertAddress", *address("sp-masp", "Avenida Paulista")))
        // A second insert with the same placeId answers false.
        assertEquals("success false", db("insertAddress", *address("sp-masp", "again")))
        assertEquals("success true", db("updateAddress", *address("sp-masp", "MASP")))
        // Updating an unknown placeId answers false rather than creating a row.
        assertEquals("success false", db("updateAddress", *address("unknown", "MASP")))
        assertEquals("MASP", successObject(db("getAddress", "placeId" to "sp-masp")).getString("address"))
        assertEquals("success true", db("deleteAddress", "placeId" to "sp-masp"))
        // A missing row reads as success null, not as an error.
        assertEquals("success null", db("getAddress", "placeId" to "sp-masp"))
    }

    @Test
    fun lastAddressesKeepTheNewestThree() {
        // Four rows, h1 to h4, with timestamps 101 to 104.
        for (i in 1..4) {
            assertEquals("success true", db("insertLastAddresses", "hash" to "h$i", "latitude" to -23.5, "longitude" to -46.6, "placeName" to "P$i", "timestamp" to 100L + i))
        }
        // A hash already stored is refused, whatever its other fields.
        assertEquals("success false", db("insertLastAddresses", "hash" to "h1", "latitude" to 0.0, "longitude" to 0.0, "placeName" to "P", "timestamp" to 1L))
        // The later lists show that id 1 is h1: its timestamp rises from 101 to 200.
        assertEquals("success true", db("updateLastAddressesTimestamp", "id" to 1, "timestamp" to 200L))
        // h2 can still be read by hash, though the list below leaves it out.
        assertEquals("P2", successObject(db("getLastAddressesByHash", "hash" to "h2")).getString("placeName"))
        // Newest first and three at most: h1 at 200, h4 at 104, h3 at 103. h2, at 102, falls off.
        assertEquals(listOf("h1", "h4", "h3"), hashes())
        assertEquals("success true", db("deleteLastAddresses", "id" to 1))
        // With h1 deleted, h2 returns, so the cap of three limits what is listed, not what is
        // stored.
        assertEquals(listOf("h4", "h3", "h2"), hashes())
    }

    private fun hashes() = column(db("getLastAddresses"), "hash")

    @Test
    fun routesAreStoredUpdatedReadAndDeleted() {
        assertEquals("success true", db("insertRoute", "key" to "a>b", "distance" to 2897.0, "duration" to 540.0, "timestamp" to 1L))
        assertEquals("success false", db("insertRoute", "key" to "a>b", "distance" to 1.0, "duration" to 1.0, "timestamp" to 1L))
        assertEquals("success true", db("updateRoute", "key" to "a>b", "distance" to 2950.5, "duration" to 560.0, "timestamp" to 2L))
        // The delta of 0.0 demands the exact stored double.
        assertEquals(2950.5, successObject(db("getRoute", "key" to "a>b")).getDouble("distance"), 0.0)
        assertEquals("success true", db("deleteRoute", "key" to "a>b"))
        assertEquals("success null", db("getRoute", "key" to "a>b"))
    }

    @Test
    fun settingsNeedInsertFirstAndReadWithoutTheXSuffix() {
        // Before any insert both kinds of update answer false, since there is no settings row to
        // change.
        assertEquals("success false", db("updateSettings", *settings("+55 11", 30.0)))
        assertEquals("success false", db("updateSettingsTerms", "terms" to 1))
        assertEquals("success true", db("insertSettings", *settings("+55 11", 30.0)))
        // Changes suport_number from +55 11 to +55 21 and limit from 30 to 40.
        assertEquals("success true", db("updateSettings", *settings("+55 21", 40.0)))
        // Each single-field update names its own argument. blocked, suspend and delete take
        // timestamp, and instagram takes json plus timestamp.
        val updates = listOf(
            "updateSettingsTerms" to arrayOf("terms" to 7),
            "updateSettingsBlocked" to arrayOf("timestamp" to 0),
            "updateSettingsSuspend" to arrayOf("timestamp" to 1765790000003L),
            "updateSettingsDelete" to arrayOf("timestamp" to 1765790000004L),
            "updateSettingsGender" to arrayOf("gender" to 2),
            "updateSettingsFranchise" to arrayOf("franchise" to "rj"),
            "updateSettingsInstagram" to arrayOf("json" to "[]", "timestamp" to 5),
            "updateSettingsCall" to arrayOf("call" to false)
        )
        // The method name is the assertion message, so a failure names the update that answered
        // false.
        for ((method, arguments) in updates) assertEquals(method, "success true", db(method, *arguments))

        val stored = successObject(db("getSettings"))
        assertEquals("+55 21", stored.getString("suport_number"))
        assertEquals(40.0, stored.getDouble("limit"), 0.0)
        assertEquals(1765790000004L, stored.getLong("delete"))
        // limit and delete must come back under their plain names only, with no _x variants.
        assertFalse(stored.has("limit_x") || stored.has("delete_x"))
        // In order: terms 7, blocked 0, suspend …003, gender 2, instagram_timestamp 5, and call 0,
        // the stored form of false.
        assertEquals(listOf(7L, 0L, 1765790000003L, 2L, 5L, 0L), listOf("terms", "blocked", "suspend", "gender", "instagram_timestamp", "call").map(stored::getLong))
        assertEquals("rj", stored.getString("franchise"))
        // Instagram's json comes back under instagram_json, as the text it was given.
        assertEquals("[]", stored.getString("instagram_json"))
    }

    @Test
    fun cleanTableEmptiesTheNamedTable() {
        db("insertRoute", "key" to "a>b", "distance" to 1.0, "duration" to 1.0, "timestamp" to 1L)
        // The following getRoute shows that the routes table is the one insertRoute fills.
        assertEquals("success true", db("cleanTable", "name" to "routes"))
        assertEquals("success null", db("getRoute", "key" to "a>b"))
    }

    @Test
    fun anotherAppsCallIsRefused() {
        // Makes the next call seem to come from another uid.
        ShadowBinder.setCallingUid(Process.myUid() + 1)
        // The text reads "error error" because the error code is "error", followed by the
        // SecurityException message from AccessGuard.
        assertEquals("error error uid ${Process.myUid() + 1} may not use this app's data", db("getSettings"))
    }
}
