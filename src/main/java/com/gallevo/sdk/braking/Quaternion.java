/*
 * Immutable four-component quaternion, with w as the scalar and x, y, z as the vector part, used
 * by PhoneUseDetector for orientation samples and relative rotations.
 */
package com.gallevo.sdk.braking;

import java.io.Serializable;

public final class Quaternion implements Serializable {
  /**
   * Threshold on the squared norm: PhoneUseDetector treats a quaternion below it as zero, neither
   * keeping it as a sample nor inverting it.
   */
  final static double EPSILON = Double.longBitsToDouble(1l << 52);

  final double w, x, y, z;

  public Quaternion(final double w,
                    final double x,
                    final double y,
                    final double z) {
    this.w = w;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Hamilton product q1·q2; it is not commutative, so the argument order decides which rotation
   * applies first.
   */
  static Quaternion multiply(final Quaternion q1, final Quaternion q2) {
    final double w1 = q1.w;
    final double x1 = q1.x;
    final double y1 = q1.y;
    final double z1 = q1.z;

    final double w2 = q2.w;
    final double x2 = q2.x;
    final double y2 = q2.y;
    final double z2 = q2.z;

    return new Quaternion(w1 * w2 - x1 * x2 - y1 * y2 - z1 * z2,
                          w1 * x2 + x1 * w2 + y1 * z2 - z1 * y2,
                          w1 * y2 - x1 * z2 + y1 * w2 + z1 * x2,
                          z1 * w2 + (w1 * z2 + x1 * y2 - y1 * x2));
  }

}
