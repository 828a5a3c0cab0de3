/*
 * Stores GIS tiles in SQLite, keyed by grid cell. The primary key on (gridLat, gridLong) allows at
 * most one row per cell, so save overwrites that row. getGisGrid rebuilds a tile from the row,
 * with its data and both timestamps.
 */
package com.gallevo.sdk.cleanup;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gallevo.sdk.data.gis.GisGrid;
import com.gallevo.sdk.utilities.GallevoLog;

/**
 * Cache of downloaded GIS tiles, one row per grid cell in the grids table.
 */
public final class GisStore {
  private final SQLiteDatabase db;

  public GisStore(SQLiteDatabase db, Context context) {
    this.db = db;
  }

  public static void createTables(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS grids (gridLat INTEGER, gridLong INTEGER, data BLOB, "
        + "fetchedTimestamp INTEGER, updatedTimestamp INTEGER, PRIMARY KEY (gridLat, gridLong))");
  }

  /**
   * The table has had one layout only, so migrating means making sure it exists; safe to repeat.
   */
  public static void migrateTables(SQLiteDatabase db) {
    createTables(db);
  }

  /**
   * The stored tile for the key's cell, or null if none is stored.
   */
  public GisGrid getGisGrid(GisGrid key) {
    // rawQuery binds only strings; the INTEGER affinity of the columns turns them back into
    // numbers before comparing.
    Cursor c = db.rawQuery("SELECT data, fetchedTimestamp, updatedTimestamp FROM grids "
            + "WHERE gridLat = ? AND gridLong = ?",
        new String[] {String.valueOf(key.gridLat), String.valueOf(key.gridLong)});
    try {
      if (!c.moveToFirst()) {
        return null;
      }
      // Column 1, fetchedTimestamp, goes to the constructor; data and updatedTimestamp are set
      // afterwards.
      GisGrid grid = new GisGrid(key.gridLat, key.gridLong, c.getLong(1));
      grid.data = c.getBlob(0);
      grid.updatedTimestamp = c.getLong(2);
      return grid;
    } finally {
      c.close();
    }
  }

  public boolean save(GisGrid grid) {
    try {
      // REPLACE first removes any row for the same cell, so all five columns take the new values.
      db.execSQL("INSERT OR REPLACE INTO grids (gridLat, gridLong, data, fetchedTimestamp, "
              + "updatedTimestamp) VALUES (?, ?, ?, ?, ?)",
          new Object[] {grid.gridLat, grid.gridLong, grid.data, grid.fetchedTimestamp,
              grid.updatedTimestamp});
      return true;
    } catch (SQLException e) {
      GallevoLog.debug("Saving grid failed: " + e.getMessage());
      // Errors are logged and reported as false rather than thrown.
      return false;
    }
  }
}
