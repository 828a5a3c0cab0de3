/*
 * Builds synthetic GPS points and motion samples for the detector tests and writes them to a fresh
 * SDK DataStore. store() closes and clears any previous store before opening one for DRIVER_ID.
 * gps() and motion() fill the SDK's builders. drive() chains gps() into a one-second track whose
 * positions follow from each point's speed and course. save() adds a list of points and then
 * flushes once.
 */
package com.gallevo.sdk;

import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Synthetic GPS fixes and motion samples for the detector tests, and the store the SDK keeps them in.
 */
public final class Samples {
  public static final String DRIVER_ID = "detectdriver";
  public static final long T0 = 1_700_000_000_000L;
  /**
   * Metres per degree of latitude on a sphere with the mean Earth radius of 6371008.8 m, about
   * 111195 m.
   */
  public static final double METRES_PER_DEGREE = 6371008.8 * Math.PI / 180;

  private Samples() {
  }

  /** A fresh SDK store for this test's application. */
  public static DataStore store() {
    // Any open store is closed before the singleton is cleared, so getOrCreate builds a new one
    // for this test's application.
    if (DataStore.getInstance() != null) {
      DataStore.getInstance().closeStore();
    }
    DataStore.clear();
    return DataStore.getOrCreate(RuntimeEnvironment.getApplication(), DRIVER_ID);
  }

  public static void save(DataStore store, List<? extends DataPoint> points) {
    for (DataPoint point : points) {
      store.addDataPoint(point);
    }
    store.flushIfNeeded(true);
  }

  /** A fix accurate to 10 m. */
  public static GPS gps(long timestamp, double lat, double lon, double speed, int course) {
    GPS.GpsBuilder b = new GPS.GpsBuilder();
    b.timestamp = timestamp;
    // Raw and smoothed values are set equal, so these points carry no smoothing offset.
    b.latitude = b.smoothedLatitude = lat;
    b.longitude = b.smoothedLongitude = lon;
    // Raw and estimated speed are also equal.
    b.rawSpeed = b.estimatedSpeed = speed;
    b.course = course;
    b.horizontalAccuracy = 10;
    return b.build();
  }

  /** One fix a second from (lat, lon) on a fixed course, fix i at speeds[i] m/s. */
  public static List<GPS> drive(long t0, double lat, double lon, int course, double... speeds) {
    List<GPS> fixes = new ArrayList<>();
    for (int i = 0; i < speeds.length; i++) {
      fixes.add(gps(t0 + i * 1000L, lat, lon, speeds[i], course));
      // Each step moves by speeds[i] metres, one second at that speed, along the course measured
      // clockwise from north: cos gives the northward part and sin the eastward part.
      double c = Math.toRadians(course);
      lat += speeds[i] * Math.cos(c) / METRES_PER_DEGREE;
      // A degree of longitude shrinks with cos(latitude), using the latitude already advanced
      // above; for example, course 0 at 10 m/s adds 10 / 111195 ≈ 0.00009° of latitude and no
      // longitude.
      lon += speeds[i] * Math.sin(c) / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat)));
    }
    return fixes;
  }

  public static double[] repeat(double value, int count) {
    double[] values = new double[count];
    Arrays.fill(values, value);
    return values;
  }

  /** World-frame linear acceleration (m/s^2) and yaw (rad, counter-clockwise from above). */
  public static Motion motion(long timestamp, double ax, double ay, double az, double yaw) {
    Motion.MotionBuilder b = new Motion.MotionBuilder();
    b.timestamp = timestamp;
    b.accelerationX = ax;
    b.accelerationY = ay;
    b.accelerationZ = az;
    b.yaw = yaw;
    b.quaternionW = 1;
    return b.buildMotion();
  }

  public static <T> T last(List<T> list) {
    // Throws IndexOutOfBoundsException on an empty list.
    return list.get(list.size() - 1);
  }
}
