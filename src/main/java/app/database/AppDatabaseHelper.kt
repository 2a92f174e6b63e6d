/*
 * Creates and versions the app's SQLite file through SQLiteOpenHelper. onCreate defines five
 * tables: address, routes, notifications, lastAddresses and settings. Each has an INTEGER PRIMARY
 * KEY id and a timestamp column, and onUpgrade throws all of them away and rebuilds them. The
 * UNIQUE text columns placeId, key and hash give address, routes and lastAddresses a second key
 * besides id, while notifications and settings are keyed by id alone.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class AppDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {

        // IF NOT EXISTS means calling onCreate again leaves an already present table and its rows
        // alone, and onUpgrade relies on this path to rebuild the schema after dropping.
        db.execSQL("CREATE TABLE IF NOT EXISTS address " +
                "(id INTEGER PRIMARY KEY, " +
                "placeId TEXT NOT NULL UNIQUE, " +
                "latitude REAL NOT NULL, " +
                "longitude REAL NOT NULL, " +
                "address TEXT NOT NULL, " +
                "types TEXT NOT NULL, " +
                "timestamp INT)")

        db.execSQL("CREATE TABLE IF NOT EXISTS routes " +
                "(id INTEGER PRIMARY KEY, " +
                "key TEXT NOT NULL UNIQUE, " +
                "distance REAL NOT NULL, " +
                "duration REAL NOT NULL, " +
                "timestamp INT)")

        db.execSQL("CREATE TABLE IF NOT EXISTS notifications " +
                "(id INTEGER PRIMARY KEY, " +
                "key TEXT NOT NULL UNIQUE, " +
                "title TEXT NOT NULL, " +
                "body TEXT NOT NULL, " +
                "category TEXT, " +
                "image TEXT, " +
                "timestamp INT)")

        db.execSQL("CREATE TABLE IF NOT EXISTS lastAddresses " +
                "(id INTEGER PRIMARY KEY, " +
                "hash TEXT NOT NULL UNIQUE, " +
                "latitude REAL NOT NULL, " +
                "longitude REAL NOT NULL, " +
                "placeName TEXT NOT NULL, " +
                "timestamp INT)")

        // Every REAL column here is NOT NULL, so an insert has to supply each of them; the INT and
        // TEXT columns without NOT NULL may stay NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS settings " +
                "(id INTEGER PRIMARY KEY, " +
                "suport_number TEXT NOT NULL, " +
                "init_zoom REAL NOT NULL, " +
                "travel_percent REAL NOT NULL, " +
                "discount_bank REAL NOT NULL, " +
                "min_bank REAL NOT NULL, " +
                "min_payment REAL NOT NULL, " +
                "growth REAL NOT NULL, " +
                "limit_x REAL NOT NULL, " +
                "init REAL NOT NULL, " +
                "min_distance REAL NOT NULL, " +
                "tax REAL NOT NULL, " +
                "blocked INT, " +
                "suspend INT, " +
                "terms INT, " +
                "minutes_cancel REAL NOT NULL, " +
                "delete_x INT, " +
                "gender INT, " +
                "franchise TEXT, " +
                "auth_uid TEXT, " +
                "instagram_timestamp INT, " +
                "instagram_json TEXT, " +
                "call INT, " +
                "center INT, " +
                "timestamp INT NOT NULL)")
    }

    /**
     * Any upgrade, such as a stored version 4 opened with version 5, drops every table and
     * recreates it empty, so all stored rows are lost whatever oldVersion was.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Maneja la actualización de esquemas de la base de datos aquí
        db.execSQL("DROP TABLE IF EXISTS address")
        db.execSQL("DROP TABLE IF EXISTS routes")
        db.execSQL("DROP TABLE IF EXISTS notifications")
        db.execSQL("DROP TABLE IF EXISTS lastAddresses")
        db.execSQL("DROP TABLE IF EXISTS settings")
        // Runs only after all five drops, so each table is rebuilt from the current definitions in
        // onCreate.
        onCreate(db)
    }

    companion object {
        private const val DATABASE_NAME = "privatetaxicall.sqlite"
        /**
         * Raising this number makes SQLiteOpenHelper run onUpgrade on an existing file the next
         * time it is opened.
         */
        private const val DATABASE_VERSION = 5
    }
}
