package app.mediation

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The impressions shown so far, one row each in past_impressions: its placement, ad unit and
 * network ids and its time in seconds. Capping rules count them.
 */
class ImpressionsStore(context: Context) {
    /**
     * The schema is version 1 with an empty onUpgrade, so a version change keeps the existing
     * table exactly as it is.
     */
    val databaseHelper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE past_impressions (id INTEGER PRIMARY KEY AUTOINCREMENT, placement_id INTEGER, " +
                    "ad_unit_id INTEGER, network_id INTEGER, timestamp INTEGER)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /** How many impressions with [id] in [column] were shown at or after [sinceSeconds]. */
    @Synchronized
    fun countSince(column: CappingRule.Kind, id: Int, sinceSeconds: Long): Int =
        databaseHelper.readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM past_impressions WHERE ${column.column} = ? AND timestamp >= ?",
            arrayOf(id.toString(), sinceSeconds.toString())
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getInt(0) else 0 }

    /**
     * This is the file the helper opens. A new name starts with no impression history, so capping
     * counts begin at zero.
     */
    companion object {
        const val DATABASE_NAME = "fairbid_impressions.db"
    }
}
