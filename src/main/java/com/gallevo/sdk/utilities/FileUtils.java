package com.gallevo.sdk.utilities;

import android.content.Context;
import android.support.annotation.NonNull;

import com.amazonaws.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File utilities
 */
public final class FileUtils {
  /**
   * Reads the contents of file passed as parameter and returns its byte representation
   *
   * @param context   Context object
   * @param fileName  Name of the file
   *
   * @return  Byte representation of the file contents
   */
  @NonNull
  public static byte[] readFile(Context context, String fileName) throws IOException {
    // Reads from the app's private files directory; a missing file raises FileNotFoundException to
    // the caller.
    FileInputStream fis = context.openFileInput(fileName);
    try {
      BufferedInputStream bufReader = new BufferedInputStream(fis);
      return IOUtils.toByteArray(bufReader);
    } finally {
      // Close errors are swallowed so they cannot hide the result or an earlier exception.
      try {
        fis.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }

  /**
   * Writes byte array passed in to file.
   *
   * @param context   Context object
   * @param fileName  Name of the file
   * @param data      Byte array to write
   */
  public static void writeFile(Context context, String fileName, byte[] data) throws IOException {
    // MODE_PRIVATE replaces any existing file with this name instead of appending to it.
    FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    try {
      fos.write(data);
      fos.flush();
    } finally {
      try {
        fos.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }
}
