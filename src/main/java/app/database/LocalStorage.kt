/*
 * Wraps reads and writes of the app's local tables (address, lastAddresses, routes, notifications
 * and settings) behind methods that report through a DbCallback instead of returning values. Each
 * method first calls AccessGuard.instance().check(), then opens a connection through the
 * DatabaseGateway held in store and runs one insert, update, query or delete. It closes the cursor
 * and the connection before returning. Writes hand a Boolean to onSuccess, single-row reads a row
 * map or null, and list reads an ArrayList or null, while a null cursor goes to onError. No
 * connection or cursor outlives a call.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import bridge.MethodBridge.DbCallback
import guard.AccessGuard

class LocalStorage {

    /**
     * Every database operation below goes through this gateway, which opens connections, runs
     * statements and turns cursor rows into maps.
     */
    private val store: DatabaseGateway

    constructor(context: Context) {
        store = DatabaseGateway(context)
    }

    /**
     * Stores one place. placeId is UNIQUE in the schema, so it is the value updateAddress,
     * getAddress and deleteAddress later match on.
     */
    fun insertAddress(
        placeId: String,
        latitude: Double,
        longitude: Double,
        address: String,
        types: String,
        timestamp: Long,
        callback: DbCallback
    ) {

        // Called before the connection is opened in every method, so whatever it does happens
        // ahead of any database access.
        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("placeId", placeId)
            put("latitude", latitude)
            put("longitude", longitude)
            put("address", address)
            put("types", types)
            put("timestamp", timestamp)
        }

        val db = store.openWritable()
        val result = store.insert(db, "address", null, values)
        // The connection is closed before the callback runs, so the callback never works on a
        // connection opened by this call.
        db.close()

        // Zero or more counts as success: a returned row id of 12 gives true, while -1 gives
        // false.
        callback.onSuccess(result >= 0)
    }

    /**
     * Rewrites every column except placeId on the matching row; placeId stays out of values, so
     * the key itself never changes.
     */
    fun updateAddress(
        placeId: String,
        latitude: Double,
        longitude: Double,
        address: String,
        types: String,
        timestamp: Long,
        callback: DbCallback
    ) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("latitude", latitude)
            put("longitude", longitude)
            put("address", address)
            put("types", types)
            put("timestamp", timestamp)
        }

        val selection = "placeId = ?"
        val selectionArgs = arrayOf(placeId)

        val db = store.openWritable()
        val result = store.update(db, "address", values, selection, selectionArgs)
        db.close()

        // Success means at least one row changed; an unknown placeId updates 0 rows and reports
        // false.
        callback.onSuccess(result > 0)
    }

    /**
     * Reads the row for placeId as a map, taking the highest id first and at most one row.
     */
    fun getAddress(placeId: String, callback: DbCallback) {

        AccessGuard.instance().check()

        val selection = "placeId = ?"
        val selectionArgs = arrayOf(placeId)
        val sortOrder = "id DESC"
        val limit = "1"

        val db = store.openReadable()

        val cursor = store.query(
            db,
            "address",
            null,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder,
            limit
        )

        if (cursor == null) {
            callback.onError("cursor", "getRoute", "is null")
        } else {
            // An empty result gives null, not an error. Otherwise rowToMap reads the current row,
            // and this code never moves the cursor first, so it depends on the cursor from the
            // gateway already sitting on the first row.
            callback.onSuccess(if (cursor.count == 0) null else store.rowToMap(cursor))
        }

        // The cursor is closed before the connection it was read from.
        cursor?.close()
        db.close()
    }

    fun deleteAddress(placeId: String, callback: DbCallback) {

        AccessGuard.instance().check()

        val selection = "placeId=?"
        val selectionArgs = arrayOf(placeId)
        val db = store.openWritable()

        val rows = store.delete(db, "address", selection, selectionArgs)
        db.close()

        // A delete that matches nothing returns 0 rows, which still passes rows >= 0, so deleting
        // a placeId that is not stored reports true.
        callback.onSuccess(rows >= 0)
    }

    /**
     * Records a recently used place. hash is the lookup key for getLastAddressByHash, while the
     * timestamp update and the delete for this table match on the numeric id instead.
     */
    fun insertLastAddress(
        hash: String,
        latitude: Double,
        longitude: Double,
        placeName: String,
        timestamp: Long,
        callback: DbCallback
    ) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("hash", hash)
            put("latitude", latitude)
            put("longitude", longitude)
            put("placeName", placeName)
            put("timestamp", timestamp)
        }

        val db = store.openWritable()
        val result = store.insert(db, "lastAddresses", null, values)
        db.close()

        callback.onSuccess(result >= 0)
    }

    /**
     * Only the timestamp changes. getLastAddresses orders by timestamp descending, so giving an
     * entry a newer timestamp moves it toward the front of that list.
     */
    fun updateLastAddressTimestamp(id: Int, timestamp: Long, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("timestamp", timestamp)
        }

        val selection = "id = ?"
        // The id is bound as text, so 7 is passed as "7".
        val selectionArgs = arrayOf(id.toString())

        val db = store.openWritable()
        val result = store.update(db, "lastAddresses", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    fun deleteLastAddress(id: Int, callback: DbCallback) {

        AccessGuard.instance().check()

        val selection = "id=?"
        val selectionArgs = arrayOf(id.toString())
        val db = store.openWritable()

        val rows = store.delete(db, "lastAddresses", selection, selectionArgs)
        db.close()

        callback.onSuccess(rows >= 0)
    }

    /**
     * hash is UNIQUE, so at most one row can match; the id DESC order and limit of 1 therefore
     * still return that single row.
     */
    fun getLastAddressByHash(hash: String, callback: DbCallback) {

        AccessGuard.instance().check()

        val selection = "hash = ?"
        val selectionArgs = arrayOf(hash)
        val sortOrder = "id DESC"
        val limit = "1"

        val db = store.openReadable()

        val cursor = store.query(
            db,
            "lastAddresses",
            null,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder,
            limit
        )

        if (cursor == null) {
            callback.onError("cursor", "getLastAddressesByHash", "is null")
        } else {
            callback.onSuccess(if (cursor.count == 0) null else store.rowToMap(cursor))
        }

        cursor?.close()
        db.close()
    }

    /**
     * Returns up to three rows, newest timestamp first. With stored timestamps 100, 300, 200 and
     * 50, the list holds the rows for 300, 200 and 100.
     */
    fun getLastAddresses(callback: DbCallback) {

        AccessGuard.instance().check()

        val sortOrder = "timestamp DESC"
        val limit = "3"

        val db = store.openReadable()

        val cursor = store.query(
            db,
            "lastAddresses",
            null,
            null,
            null,
            null,
            null,
            sortOrder,
            limit
        )

        if (cursor == null) {
            callback.onError("cursor", "getLastAddresses", "is null")
        } else {

            // Stays null when the cursor has no rows, so an empty table yields null rather than an
            // empty list.
            var items: ArrayList<Any>? = null

            if (cursor.count != 0) {
                items = ArrayList()
                // Reads the current row, then advances until the cursor passes the last row. There
                // is no moveToFirst here, so reading starts wherever the cursor already stands.
                while (!cursor.isAfterLast) {
                    val item = store.rowToMap(cursor)
                    items.add(item)
                    cursor.moveToNext()
                }
            }

            callback.onSuccess(items)
        }

        cursor?.close()
        db.close()
    }

    /**
     * Stores a route's distance and duration under key, which is UNIQUE in routes and is what
     * updateRoute, getRoute and deleteRoute match on.
     */
    fun insertRoute(key: String, distance: Double, duration: Double, timestamp: Long, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("key", key)
            put("distance", distance)
            put("duration", duration)
            put("timestamp", timestamp)
        }

        val db = store.openWritable()
        val result = store.insert(db, "routes", null, values)
        db.close()

        callback.onSuccess(result >= 0)
    }

    /**
     * Replaces distance, duration and timestamp for the row with this key; a key with no row
     * changes 0 rows and reports false.
     */
    fun updateRoute(key: String, distance: Double, duration: Double, timestamp: Long, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("distance", distance)
            put("duration", duration)
            put("timestamp", timestamp)
        }

        val selection = "key = ?"
        val selectionArgs = arrayOf(key)

        val db = store.openWritable()
        val result = store.update(db, "routes", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    /**
     * Same pattern as getAddress: at most one row for key, returned as a map, or null when absent.
     */
    fun getRoute(key: String, callback: DbCallback) {

        AccessGuard.instance().check()

        val selection = "key = ?"
        val selectionArgs = arrayOf(key)
        val sortOrder = "id DESC"
        val limit = "1"

        val db = store.openReadable()

        val cursor = store.query(
            db,
            "routes",
            null,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder,
            limit
        )

        if (cursor == null) {
            callback.onError("cursor", "getRoute", "is null")
        } else {
            callback.onSuccess(if (cursor.count == 0) null else store.rowToMap(cursor))
        }

        cursor?.close()
        db.close()
    }

    /**
     * Deleting a key that is not stored removes 0 rows and still reports true.
     */
    fun deleteRoute(key: String, callback: DbCallback) {

        AccessGuard.instance().check()

        val selection = "key=?"
        val selectionArgs = arrayOf(key)
        val db = store.openWritable()

        val rows = store.delete(db, "routes", selection, selectionArgs)
        db.close()

        callback.onSuccess(rows >= 0)
    }

    /**
     * Lists every notification, newest timestamp first, with no row limit; an empty table yields
     * null, as in getLastAddresses.
     */
    fun getNotifications(callback: DbCallback) {

        AccessGuard.instance().check()

        val sortOrder = "timestamp DESC"

        val db = store.openReadable()

        val cursor = store.query(
            db,
            "notifications",
            null,
            null,
            null,
            null,
            null,
            sortOrder,
            null
        )

        if (cursor == null) {
            callback.onError("cursor", "getNotifications", "is null")
        } else {

            var items: ArrayList<Any>? = null

            if (cursor.count != 0) {
                items = ArrayList()
                while (!cursor.isAfterLast) {
                    val item = store.rowToMap(cursor)
                    items.add(item)
                    cursor.moveToNext()
                }
            }

            callback.onSuccess(items)
        }

        cursor?.close()
        db.close()
    }

    /**
     * The id arrives as a String and is bound directly as the selection argument.
     */
    fun deleteNotification(id: String, callback: DbCallback) {

        AccessGuard.instance().check()

        val selection = "id=?"
        val selectionArgs = arrayOf(id)
        val db = store.openWritable()

        val rows = store.delete(db, "notifications", selection, selectionArgs)
        db.close()

        callback.onSuccess(rows >= 0)
    }

    /**
     * COUNT(id) yields one row whose first column is the count, read here as a Double. With four
     * notifications, onSuccess receives 4.0.
     */
    fun getNotificationsCount(callback: DbCallback) {

        AccessGuard.instance().check()

        val columns = arrayOf("COUNT(id)")

        val db = store.openReadable()

        val cursor = store.query(
            db,
            "notifications",
            columns,
            null,
            null,
            null,
            null,
            null,
            null
        )

        if (cursor == null) {
            callback.onError("cursor", "getNotificationsCount", "is null")
        } else {
            // The -1 branch applies only if the cursor comes back with no rows at all; an empty
            // table still produces a single row holding 0.
            callback.onSuccess(if (cursor.count == 0) -1 else cursor.getDouble(0))
        }

        cursor?.close()
        db.close()
    }

    /**
     * Writes a full settings row. No id is put, so SQLite assigns it, while getSettings and every
     * settings update only touch the row whose id is 1. Nullable Long, Int and Boolean arguments
     * that are null leave their columns NULL.
     */
    fun insertSettings(
        suportNumber: String,
        franchise: String?,
        auth_uid: String?,
        init_zoom: Double,
        travel_percent: Double,
        discount_bank: Double,
        min_bank: Double,
        min_payment: Double,
        growth: Double,
        limit_x: Double,
        init: Double,
        min_distance: Double,
        tax: Double,
        minutes_cancel: Double,
        blocked: Long?,
        suspend: Long?,
        terms: Long?,
        delete_x: Long?,
        gender: Int?,
        call: Boolean?,
        center: Boolean?,
        timestamp: Long,
        callback: DbCallback
    ) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("suport_number", suportNumber)
            put("init_zoom", init_zoom)
            put("travel_percent", travel_percent)
            put("discount_bank", discount_bank)
            put("min_bank", min_bank)
            put("min_payment", min_payment)
            put("growth", growth)
            put("limit_x", limit_x)
            put("init", init)
            put("min_distance", min_distance)
            put("tax", tax)
            put("minutes_cancel", minutes_cancel)
            put("timestamp", timestamp)
            put("franchise", franchise)
            put("blocked", blocked)
            put("suspend", suspend)
            put("terms", terms)
            put("delete_x", delete_x)
            put("gender", gender)
            put("auth_uid", auth_uid)
            put("call", call)
            put("center", center)
        }

        val db = store.openWritable()
        val result = store.insert(db, "settings", null, values)
        db.close()

        callback.onSuccess(result >= 0)
    }

    /**
     * Overwrites every settings column on row 1, writing NULL for any nullable argument left null.
     * instagram_timestamp and instagram_json are not in values and keep what is stored.
     */
    fun updateSettings(
        suportNumber: String,
        franchise: String?,
        auth_uid: String?,
        init_zoom: Double,
        travel_percent: Double,
        discount_bank: Double,
        min_bank: Double,
        min_payment: Double,
        growth: Double,
        limit_x: Double,
        init: Double,
        min_distance: Double,
        tax: Double,
        minutes_cancel: Double,
        blocked: Long?,
        suspend: Long?,
        terms: Long?,
        delete_x: Long?,
        gender: Int?,
        call: Boolean?,
        center: Boolean?,
        timestamp: Long,
        callback: DbCallback
    ) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("suport_number", suportNumber)
            put("init_zoom", init_zoom)
            put("travel_percent", travel_percent)
            put("discount_bank", discount_bank)
            put("min_bank", min_bank)
            put("min_payment", min_payment)
            put("growth", growth)
            put("limit_x", limit_x)
            put("init", init)
            put("min_distance", min_distance)
            put("tax", tax)
            put("minutes_cancel", minutes_cancel)
            put("timestamp", timestamp)
            put("franchise", franchise)
            put("blocked", blocked)
            put("suspend", suspend)
            put("terms", terms)
            put("delete_x", delete_x)
            put("gender", gender)
            put("auth_uid", auth_uid)
            put("call", call)
            put("center", center)
        }

        val selection = "id = ?"
        // Fixed to id 1: if the settings row has any other id, nothing matches and onSuccess
        // receives false.
        val selectionArgs = arrayOf("1")

        val db = store.openWritable()
        val result = store.update(db, "settings", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    /**
     * id is the primary key, so at most one row matches id 1; the sort order and limit do not
     * change the result, which is a map or null.
     */
    fun getSettings(callback: DbCallback) {

        AccessGuard.instance().check()

        val selection = "id = ?"
        val selectionArgs = arrayOf("1")
        val sortOrder = "id ASC"
        val limit = "1"

        val db = store.openReadable()

        val cursor = store.query(
            db,
            "settings",
            null,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder,
            limit
        )

        if (cursor == null) {
            callback.onError("cursor", "getSettings", "is null")
        } else {
            callback.onSuccess(if (cursor.count == 0) null else store.rowToMap(cursor))
        }

        cursor?.close()
        db.close()
    }

    /**
     * Changes only terms on settings row 1 and leaves the other columns as they are; the
     * single-column updates that follow work the same way for their own columns.
     */
    fun updateTerms(terms: Long, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("terms", terms)
        }

        val selection = "id = ?"
        val selectionArgs = arrayOf("1")

        val db = store.openWritable()
        val result = store.update(db, "settings", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    /**
     * A null argument clears blocked to NULL instead of being skipped.
     */
    fun updateBlocked(blocked: Long?, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("blocked", blocked)
        }

        val selection = "id = ?"
        val selectionArgs = arrayOf("1")

        val db = store.openWritable()
        val result = store.update(db, "settings", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    /**
     * A null argument clears suspend to NULL.
     */
    fun updateSuspend(suspend: Long?, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("suspend", suspend)
        }

        val selection = "id = ?"
        val selectionArgs = arrayOf("1")

        val db = store.openWritable()
        val result = store.update(db, "settings", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    /**
     * A null argument clears delete_x to NULL.
     */
    fun updateDeleteX(deleteX: Long?, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("delete_x", deleteX)
        }

        val selection = "id = ?"
        val selectionArgs = arrayOf("1")

        val db = store.openWritable()
        val result = store.update(db, "settings", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    /**
     * Takes gender as Long, while insertSettings and updateSettings pass an Int; both land in the
     * same INT column.
     */
    fun updateGender(gender: Long, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("gender", gender)
        }

        val selection = "id = ?"
        val selectionArgs = arrayOf("1")

        val db = store.openWritable()
        val result = store.update(db, "settings", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    fun updateFranchise(franchise: String, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("franchise", franchise)
        }

        val selection = "id = ?"
        val selectionArgs = arrayOf("1")

        val db = store.openWritable()
        val result = store.update(db, "settings", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    /**
     * The only method that writes instagram_json and instagram_timestamp, and it always sets both
     * together.
     */
    fun updateInstagram(json: String, timestamp: Long, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("instagram_timestamp", timestamp)
            put("instagram_json", json)
        }

        val selection = "id = ?"
        val selectionArgs = arrayOf("1")

        val db = store.openWritable()
        val result = store.update(db, "settings", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    /**
     * Writes the Boolean into the INT column call on row 1.
     */
    fun updateCall(call: Boolean, callback: DbCallback) {

        AccessGuard.instance().check()

        val values = ContentValues().apply {
            put("call", call)
        }

        val selection = "id = ?"
        val selectionArgs = arrayOf("1")

        val db = store.openWritable()
        val result = store.update(db, "settings", values, selection, selectionArgs)
        db.close()

        callback.onSuccess(result > 0)
    }

    /**
     * A null selection matches every row, so the named table is emptied. name is used directly as
     * the table name, so it has to be one of the tables onCreate defines.
     */
    fun clearTable(name: String, callback: DbCallback) {

        AccessGuard.instance().check()

        val db = store.openWritable()
        val rows = store.delete(db, name, null, null)
        db.close()

        // Any count of zero or more reports true, so clearing an already empty table also
        // succeeds.
        callback.onSuccess(rows >= 0)
    }

}
