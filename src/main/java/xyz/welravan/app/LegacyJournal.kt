/*
 * Copies the legacy "foodlog_state_v2" value into per-owner journal chunks in the RKStorage
 * database. All the work runs in one transaction. The copy is skipped when the value is missing,
 * no signed-in user is stored, another owner was recorded earlier, or the journal key already
 * exists. Any exception is logged and nothing is committed, so a later call can try again.
 */
package xyz.welravan.app

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.json.JSONObject

/**
 * Returns the value of the first matching row, or null when the key is absent.
 */
private fun readValue(database: SQLiteDatabase, key: String): String? {
    database.rawQuery("SELECT value FROM catalystLocalStorage WHERE key=?", arrayOf(key)).use {
        if (it.moveToFirst()) return it.getString(0)
    }
    return null
}

fun migrateLegacyJournal(context: Context) {
    val file = context.getDatabasePath("RKStorage")
    if (!file.exists()) return
    try {
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use { database ->
            database.beginTransaction()
            try {
                // SQLite length of the stored text; 0 when the key is absent or the value is empty
                // or null.
                val payloadLength = database.rawQuery("SELECT length(value) FROM catalystLocalStorage WHERE key=?", arrayOf("foodlog_state_v2")).use {
                    if (it.moveToFirst()) it.getInt(0) else 0
                }
                if (payloadLength == 0) return@use
                val auth = readValue(database, "foodlog_auth_v1") ?: return@use
                val user = JSONObject(auth).optJSONObject("user") ?: return@use
                // Uses the user id, or the email when the id is blank or missing.
                val owner = user.optString("id").ifBlank { user.optString("email") }
                if (owner.isBlank()) return@use
                val previous = readValue(database, "foodlog_legacy_owner")
                if (previous != null && previous != owner) return@use
                val key = "foodlog_journal_v3:$owner"
                // An existing journal key means the migration already ran for this owner.
                if (readValue(database, key) != null) return@use
                // Raises the size limit to at least 128 MiB so the copies can exist alongside the
                // original until it is deleted.
                database.setMaximumSize(maxOf(database.maximumSize, 128 * 1024 * 1024L))
                // Copy the old state into fixed-size slots under the owner's journal key.
                val slotSize = 200_000
                // For example, 450,000 characters give (450000+199999)/200000 = 3 slots. Because
                // SQLite substr is 1-based, they start at 1, 200001 and 400001 under keys
                // "$key:0:0" to "$key:0:2".
                val slots = (payloadLength + slotSize - 1) / slotSize
                for (slot in 0 until slots) {
                    database.execSQL(
                        "INSERT OR REPLACE INTO catalystLocalStorage(key,value) SELECT ?,substr(value,?,?) FROM catalystLocalStorage WHERE key=?",
                        arrayOf<Any>("$key:0:$slot", slot * slotSize + 1, slotSize, "foodlog_state_v2")
                    )
                }
                // Index entry that records slot 0 and the number of chunks written.
                database.execSQL(
                    "INSERT INTO catalystLocalStorage(key,value) VALUES(?,?)",
                    arrayOf<Any>(key, JSONObject().put("slot", 0).put("count", slots).toString())
                )
                // Removing the source makes later calls stop at the zero-length check.
                database.execSQL("DELETE FROM catalystLocalStorage WHERE key=?", arrayOf("foodlog_state_v2"))
                // Only reaching this line commits; every earlier return or exception rolls back in
                // endTransaction.
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
    } catch (error: Exception) {
        Log.w("FoodlogJournal", "Local journal migration deferred", error)
    }
}
