/*
 * Loads native-lib under a lock. When a Context is given it uses ReLinker with its log routed to
 * GallevoLog, and otherwise it uses System.loadLibrary.
 */
package com.gallevo.sdk.utilities;

import android.content.Context;
import android.support.annotation.Nullable;

import com.getkeepsafe.relinker.ReLinker;

public final class NativeLibraryLoader {

  private static final Object loadLock = new Object();
  public static void loadNativeLibrary(@Nullable Context context) {
    synchronized (loadLock) {
      try {
        if (context != null) {
          ReLinker
                  .log(new ReLinker.Logger() {
                    @Override
                    public void log(String message) {
                      GallevoLog.debug(message);
                    }
                  })
                  .loadLibrary(context, "native-lib", "android-5.1.0");
        } else {
          System.loadLibrary("native-lib");
        }
      } catch (UnsatisfiedLinkError error) {
        GallevoLog.error("Native code library failed to load.\n" + error);
        System.exit(1);
      }
    }
  }
}
