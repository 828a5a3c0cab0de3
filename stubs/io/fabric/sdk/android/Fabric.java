// Stands in for Fabric: keeps the kits of the first call to with(); nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
  private static Fabric singleton;

  private final Kit[] kits;

  private Fabric(Kit[] kits) {
    this.kits = kits;
  }

  public static synchronized Fabric with(Context context, Kit... kits) {
    if (singleton == null) {
      // Kits are only stored; none is started.
      singleton = new Fabric(kits.clone());
    }
    return singleton;
  }
}
