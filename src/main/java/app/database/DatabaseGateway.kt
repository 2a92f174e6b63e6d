/*
 * Turns SQLite access into calls on one helper-backed gateway. Callers get a database from
 * openReadable or openWritable and pass it to insert, query, update or delete, which forward their
 * arguments to SQLiteDatabase unchanged. query leaves its cursor on the first row, so rowToMap can
 * read that row straight away as a map from column name to value.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.HashMap

class DatabaseGateway(ctx: Context) {

    /**
     * Created once per gateway; both open methods hand out databases from this same helper.
     */
    private val helper = AppDatabaseHelper(ctx)

    fun openReadable(): SQLiteDatabase {
        return helper.readableDatabase
    }

    fun openWritable(): SQLiteDatabase {
        return helper.writableDatabase
    }

    fun insert(db : SQLiteDatabase,table : String ,nullColumnHack : String?,values : ContentValues ) : Long {
        return db.insert(table,nullColumnHack, values)
    }

    fun query(db : SQLiteDatabase,
              table: String,
              columns: Array<String>?,
              selection: String?,
              selectionArgs: Array<String>?,
              groupBy: String?,
              having: String?,
              orderBy: String?,
              limit: String?): Cursor? {

        val ret = db.query(table,columns,selection,selectionArgs,groupBy,having,orderBy,limit)
        // The boolean result is ignored, so an empty result still returns a cursor that sits on no
        // row.
        ret?.moveToFirst()
        return ret
    }

    fun delete (db : SQLiteDatabase, table: String, whereClause:String?, whereArgs:Array<String>?) : Int {
        return db.delete(table, whereClause,whereArgs)
    }

    fun update(db : SQLiteDatabase,
               table: String,
               values: ContentValues,
               whereClause: String?,
               whereArgs: Array<String>?): Int {

        return db.update(table,values,whereClause,whereArgs)
    }

    fun rowToMap(cursor:  Cursor): HashMap<String,Any?> {

        val map = HashMap<String,Any?>()

        // Keys can collide after stripping: "id_x" and "id" both become "id", and the later column
        // wins.
        for( colName in cursor.columnNames){

            val columnIndex = cursor.getColumnIndex(colName)

            // map keys drop every "_x" from the column name
            val keyName = colName.replace("_x","")

            // INTEGER gives Long and FLOAT gives Double. A NULL type falls to else, where isNull
            // makes the value null.
            when(cursor.getType(columnIndex))
            {
                Cursor.FIELD_TYPE_INTEGER -> map.put(keyName,if(cursor.isNull(columnIndex)) null else cursor.getLong(columnIndex))
                Cursor.FIELD_TYPE_FLOAT -> map.put(keyName,if(cursor.isNull(columnIndex)) null else cursor.getDouble(columnIndex))
                Cursor.FIELD_TYPE_STRING -> map.put(keyName,if(cursor.isNull(columnIndex)) null else cursor.getString(columnIndex))
                Cursor.FIELD_TYPE_BLOB -> map.put(keyName,if(cursor.isNull(columnIndex)) null else cursor.getBlob(columnIndex))
                else -> map.put(keyName,if(cursor.isNull(columnIndex)) null else cursor.getString(columnIndex))
            }
        }
        return map
    }



}
