/*
 * Tests migrateLegacyJournal on the RKStorage key-value table. store rebuilds the file with
 * exactly the given rows and rows reads every row back, so each test compares the whole result.
 * The first test runs the migration through onCreate, and the second calls it directly.
 */
package xyz.welravan.app

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LegacyJournalTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val file = app.getDatabasePath("RKStorage")

  private fun store(rows: Map<String, String>) {
    file.delete()
    file.parentFile!!.mkdirs()
    SQLiteDatabase.openOrCreateDatabase(file, null).use { database ->
      database.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
      rows.forEach { (key, value) -> database.execSQL("INSERT INTO catalystLocalStorage VALUES (?, ?)", arrayOf(key, value)) }
    }
  }

  private fun rows() = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { database ->
    database.rawQuery("SELECT key, value FROM catalystLocalStorage", null).use {
      generateSequence { if (it.moveToNext()) it.getString(0) to it.getString(1) else null }.toMap()
    }
  }

  @Test
  fun startCopiesTheStateIntoSlots() {
    // 450,000 characters at 200,000 per slot make two full slots and one of 50,000, so the header
    // is expected to give a count of 3.
    val state = (0 until 450_000).map { 'a' + it % 26 }.joinToString("")
    store(mapOf("foodlog_state_v2" to state, "foodlog_auth_v1" to """{"user":{"id":"u7"}}"""))
    app.onCreate()
    val rows = rows()
    assertEquals("""{"slot":0,"count":3}""", rows["foodlog_journal_v3:u7"])
    assertEquals(listOf(200_000, 200_000, 50_000), (0..2).map { rows["foodlog_journal_v3:u7:0:$it"]!!.length })
    assertEquals(state, (0..2).joinToString("") { rows["foodlog_journal_v3:u7:0:$it"]!! })
    // The old state row is expected to be gone and the auth row kept, with only the header and
    // three slots added.
    assertEquals(setOf("foodlog_auth_v1", "foodlog_journal_v3:u7") + (0..2).map { "foodlog_journal_v3:u7:0:$it" }, rows.keys)
  }

  @Test
  fun ownerAndEarlyReturns() {
    // The user id is blank, so the journal is expected under the legacy owner, which here equals
    // the signed-in email.
    store(mapOf("foodlog_state_v2" to "s", "foodlog_auth_v1" to """{"user":{"id":" ","email":"a@b.c"}}""", "foodlog_legacy_owner" to "a@b.c"))
    migrateLegacyJournal(app)
    assertEquals("s", rows()["foodlog_journal_v3:a@b.c:0:0"])

    val auth = "foodlog_auth_v1" to """{"user":{"id":"u7"}}"""
    // A legacy owner other than the user, an existing journal header, or no old state: each of
    // these must leave every row unchanged.
    for (kept in listOf(
      mapOf("foodlog_state_v2" to "s", auth, "foodlog_legacy_owner" to "u8"),
      mapOf("foodlog_state_v2" to "s", auth, "foodlog_journal_v3:u7" to "{}"),
      mapOf(auth)
    )) {
      store(kept)
      migrateLegacyJournal(app)
      assertEquals(kept, rows())
    }

    file.delete()
    migrateLegacyJournal(app)
    // With no database file, the migration must not create one.
    assertFalse(file.exists())
  }
}
