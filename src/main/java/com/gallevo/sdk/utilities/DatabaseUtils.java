package com.gallevo.sdk.utilities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

public final class DatabaseUtils {
  /**
   * Add a column to an existing database table if the column was not added yet.
   * @param db database
   * @param table table to add to
   * @param column new column name
   * @param typeAndModifiers a string containing any data type info and modifiers such as NOT NULL
   */
  public static void addColumnIfNotExists(SQLiteDatabase db, String table, String column, String typeAndModifiers) {

    // A closed database is logged and skipped; the exception is created but not thrown.
    if (!db.isOpen()) {
      String msg = "DB is not open. Cannot execute addColumnIfNotExists for " + table + "," + column;
      new IllegalStateException(msg);
      GallevoLog.debug(msg);
      return;
    }

    // Table and column names are concatenated into the SQL, so they must come from code, not from
    // user input.
    String query = "PRAGMA table_info(" + table + ")";
    Cursor cursor = db.rawQuery(query, null);
    boolean found = false;
    try {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String name = cursor.getString(1);
        if (column.equals(name)) {
          found = true;
          break;
        }
        cursor.moveToNext();
      }
    } finally {
      cursor.close();
    }

    if (!found) {
      db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", table, column, typeAndModifiers));
    }
  }

  /**
   * Drop a table if it exists.
   *
   * @param db database
   * @param table table to drop
   */
  public static void dropTable(@NonNull SQLiteDatabase db, @NonNull String table) {
    db.execSQL("DROP TABLE IF EXISTS " + table);
  }
}
