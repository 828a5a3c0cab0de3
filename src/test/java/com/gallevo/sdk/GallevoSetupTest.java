/*
 * Checks Gallevo.setup against the local Backend: the fleet's key authenticates and marks the SDK
 * set up, then an unknown key in the same process is refused with INVALID_SDK_KEY.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GallevoSetupTest {

  @Test
  public void setupAuthenticatesWithTheBackendAndRefusesAnUnknownKey() throws Exception {
    Context context = TestSdk.start();
    GallevoOperationResult ok =
        TestSdk.setup(context, new GallevoConfiguration(TestSdk.SDK_KEY, "driver-1"));
    assertTrue(ok.getErrorMessage(), ok.isSuccess());
    assertTrue(Gallevo.isSDKSetup(context));

    GallevoOperationResult refused =
        TestSdk.setup(context, new GallevoConfiguration("unknown-key", "driver-1"));
    assertFalse(refused.isSuccess());
    assertEquals(GallevoErrorCode.INVALID_SDK_KEY, refused.getErrorCode());
    // A refused setup also leaves the SDK not set up, even though the first setup had succeeded.
    assertFalse(Gallevo.isSDKSetup(context));
  }
}
