/*
 * Keeps debug entries in a SQLite table until they are uploaded. add writes an entry's time, type,
 * key and value, with the two JSON objects stored as text. getEntries parses them back in time
 * order, and deleteUntil removes entries by timestamp.
 */
package com.gallevo.sdk.cleanup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.GallevoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug data (metrics, trip internals) waiting for the debug-data upload, one row per entry in
 * the debug_data table.
 */
public final class DebugDataStore {
  private final SQLiteDatabase db;

  public DebugDataStore(SQLiteDatabase db) {
    this.db = db;
  }

  public static void createTables(SQLiteDatabase db) {
    // IF NOT EXISTS lets this run on every open without failing.
    db.execSQL("CREATE TABLE IF NOT EXISTS debug_data "
        + "(timestamp INTEGER, type TEXT, key TEXT, value TEXT)");
  }

  public void add(DebugDataEntry entry) {
    // Bound arguments need no quoting or escaping of the JSON text; key and value are stored
    // through toString.
    db.execSQL("INSERT INTO debug_data (timestamp, type, key, value) VALUES (?, ?, ?, ?)",
        new Object[] {entry.timestamp, entry.type, entry.key.toString(), entry.value.toString()});
  }

  /**
   * All entries, oldest first. Rows whose JSON no longer parses are skipped.
   */
  public List<DebugDataEntry> getEntries() {
    List<DebugDataEntry> entries = new ArrayList<>();
    Cursor c = db.rawQuery(
        "SELECT timestamp, type, key, value FROM debug_data ORDER BY timestamp", null);
    try {
      while (c.moveToNext()) {
        try {
          // Column indexes follow the SELECT list: 0 timestamp, 1 type, 2 key, 3 value.
          DebugDataEntry entry = new DebugDataEntry(c.getString(1),
              new JSONObject(c.getString(2)), new JSONObject(c.getString(3)));
          // The constructor stamps the current time, so the stored creation time is written over
          // it.
          entry.timestamp = c.getLong(0);
          entries.add(entry);
        } catch (JSONException e) {
          GallevoLog.debug("Skipping debug data entry: " + e.getMessage());
        }
      }
    } finally {
      // Closed in finally, so the cursor is released even if reading throws.
      c.close();
    }
    return entries;
  }

  /**
   * Deletes every entry at or before the timestamp.
   */
  public void deleteUntil(long timestamp) {
    db.execSQL("DELETE FROM debug_data WHERE timestamp <= ?", new Object[] {timestamp});
  }

  public static class DebugDataEntry {
    public final String type;
    public final JSONObject key;
    public final JSONObject value;
    /** Creation time; deleteUntil removes by it. */
    public long timestamp;

    public DebugDataEntry(String type, JSONObject key, JSONObject value) {
      this.type = type;
      this.key = key;
      this.value = value;
      this.timestamp = Clock.getTimestamp();
    }
  }
}
