/*
 * Scores accelerometer samples around an event time with two logistic models whose results land in
 * probabilityA and probabilityB. The constructor copies the samples to an array and runs a
 * recursive filter over it in place. It then derives percentile and high-g features from sliding 2
 * s windows of the filtered data. Next it drives a damped spring with the filtered signal and
 * takes peak displacement, waveform range and peak energy ratio from the spring's displacement
 * magnitudes. The filter must run first because both later steps read the filtered array, and the
 * caller's list and samples stay untouched since filtered values are new objects.
 */
package com.gallevo.sdk.accident.state;

import android.support.annotation.Nullable;

import com.gallevo.sdk.data.RawAccelerometer;

import java.util.Arrays;
import java.util.List;

final class EnergyFilter {
  private double p90Max;
  private double p90Range;
  private double p75Range;
  private double highAccelRatio;
  private double peakMagnitude;
  private double peakEnergyRatio;
  private double waveformRange;

  /**
   * Both stay 0.0 when the constructor returns early for lack of samples.
   */
  double probabilityA;
  double probabilityB;

  EnergyFilter(List<RawAccelerometer> allPoints, long timestamp) {
    //Cannot run if not enough points
    if (allPoints.size() < 1000) {
      // Below 1000 samples, every feature and both probabilities keep their default of 0.0.
      return;
    }

    double[][] displacements, velocities, accelerations;
    double[] magnitudes;
    double totalMagnitude = 0;

    displacements = new double[allPoints.size()][3];
    velocities = new double[allPoints.size()][3];
    accelerations = new double[allPoints.size()][3];
    magnitudes = new double[allPoints.size()];

    RawAccelerometer[] allPointsArray = new RawAccelerometer[allPoints.size()];
    allPoints.toArray(allPointsArray);
    applyFilter(allPointsArray);
    computeStatistics(allPointsArray, timestamp);

    //Calculate using semi-implicit euler
    for (int i = 0; i < allPointsArray.length - 1; i++) {
      double magnitudeSum = 0.0;
      for (int axis = 0; axis < 3; axis++) {
        //a is just -kx(t)/m -kv(t)/m in this case, assuming the object is moving freely in
        //space
        double scalingFactor = 25.0;
        double displacementFactor = scalingFactor * 100;
        double velocityFactor = scalingFactor * 60 * 1;
        // Spring-damper step per axis: acceleration is the sample minus 25 times displacement and
        // 15 times velocity (2500/100 and 1500/100). Starting at rest with a sample of 1.0 and 10
        // ms spacing, velocity becomes 0.01 while displacement stays 0.
        accelerations[i][axis] = getAxisValue(allPointsArray[i], axis)
            - (displacementFactor * displacements[i][axis] / 100.0
            + velocityFactor * velocities[i][axis] / 100.0);

        //Timestamp is in milliseconds
        double deltaTime = (allPointsArray[i + 1].timestamp - allPointsArray[i].timestamp) / 1000.0;
        velocities[i + 1][axis] = velocities[i][axis] + deltaTime * accelerations[i][axis];
        displacements[i + 1][axis] = displacements[i][axis] + deltaTime * velocities[i][axis];

        //Magnitude just computed with pythagoras.
        magnitudeSum += displacements[i][axis] * displacements[i][axis];
      }

      // Each entry is the Euclidean norm of the displacement at step i; the loop stops one short,
      // so the last magnitude stays 0.
      magnitudes[i] = Math.sqrt(magnitudeSum);
      totalMagnitude += magnitudes[i];
    }

    //Calculate peak magnitude
    for (int i = 0; i < magnitudes.length; i++) {
      peakMagnitude = Math.max(magnitudes[i], peakMagnitude);
    }

    //=========================================================================================
    //Calculate waveform range
    int windowLen = 300;
    double[] window = createParabolicWindow();
    double maxFilteredEnergy = Double.MIN_VALUE;
    double minFilteredEnergy = Double.MAX_VALUE;
    // Slides a 300-sample window one step at a time. In each window the minimum is subtracted and
    // the rest is weighted by the parabolic window, and the spread between the largest and
    // smallest weighted sums becomes waveformRange.
    for (int i = 0; i + windowLen - 1 < magnitudes.length; i++) {
      double minRangeMagnitude = minInRange(magnitudes, i, i + windowLen - 1);

      double filteredEnergy = 0.0;
      for (int j = i; j <= i + windowLen - 1; j++) {
        filteredEnergy += (magnitudes[j] - minRangeMagnitude) * window[j - i];
      }

      maxFilteredEnergy = Math.max(maxFilteredEnergy, filteredEnergy);
      minFilteredEnergy = Math.min(minFilteredEnergy, filteredEnergy);
    }

    waveformRange = maxFilteredEnergy - minFilteredEnergy;

    //=========================================================================================
    //Calculate peak energy ratio
    windowLen = 200;
    double maxPeakEnergy = Double.MIN_VALUE;
    double currWindowEnergy = 0;
    // Keeps a 200-sample running sum by dropping the oldest magnitude and adding the next one, and
    // records its share of the total magnitude; the largest share becomes peakEnergyRatio.
    for (int i = 0; i + windowLen - 1 < allPoints.size(); i++) {
      //Case 1: First iteration, just start adding up
      if (i == 0) {
        for (int j = 0; j <= i + windowLen - 1; j++) {
          currWindowEnergy += magnitudes[j];
        }
      } else {
        currWindowEnergy = currWindowEnergy - magnitudes[i - 1] + magnitudes[i + windowLen - 1];
        maxPeakEnergy = Math.max(maxPeakEnergy, currWindowEnergy / totalMagnitude);
      }
    }

    peakEnergyRatio = maxPeakEnergy;

    //=========================================================================================
    //Compute probabilities
    double intercept = -5.7908709;

    //Weights for estimator A
    double nineWeight = 1.0074231;
    double energyWeight = 10.857604;
    double lastNineWeight = -0.1253045;
    double magnitudeWeight = -4.9929055;

    double nineExp = p90Max * lastNineWeight +
        intercept + nineWeight * p90Range +
        energyWeight * peakEnergyRatio + magnitudeWeight * peakMagnitude;

    // The logistic function maps the linear score into (0, 1): a score of 0 gives 0.5, and large
    // positive scores approach 1.
    probabilityA = 1.0 / (1 + Math.exp(-nineExp));

    //Weights for estimator B
    intercept = -5.188138;
    double waveformWeight = -0.1905974;
    double peakEnergyWeight = 9.9688112;
    double highAccelWeight = 0.6249973;
    double rangeWeight = 1.0950392;
    double beta64 = -0.8021226;
    // Estimator B combines the 75th and 90th percentile ranges, waveform range, high-g share and
    // peak energy ratio, then passes through the same logistic.
    nineExp = p75Range * beta64 + intercept + p90Range * rangeWeight +
        waveformWeight * waveformRange + highAccelWeight * highAccelRatio +
        peakEnergyWeight * peakEnergyRatio;

    probabilityB = 1.0 / (1 + Math.exp(-nineExp));
  }

  /**
   * Samples 1 − x² over [-1, 1] in steps of 2/300, then rescales the result so weights are near 0
   * at the edges and 0.2 at the peak.
   */
  private static double[] createParabolicWindow() {
    double max = Double.MIN_VALUE;
    double min = Double.MAX_VALUE;
    double[] window = new double[300];
    int index = 0;
    double step = 2.0 / 300;
    //Compute boundaries of parabolic curve
    for (double x = -1.0; x <= 1.0; x += step) {
      window[index] = -x * x + 1.0; //1 - x^2
      max = Math.max(max, window[index]);
      min = Math.min(min, window[index]);
      index++;
    }

    double range = max - min;
    double constK = 0.2;
    for (int i = 0; i < window.length; i++) {
      window[i] = constK * (window[i] - min) / range;
    }

    return window;
  }

  /**
   * Both bounds are inclusive.
   */
  private static double minInRange(double[] values, int start, int end) {
    double minValue = Double.MAX_VALUE;
    for (int i = start; i <= end; i++) {
      minValue = Math.min(minValue, values[i]);
    }

    return minValue;
  }

  /**
   * Runs a third-order recursive filter over each axis, and arrays under 50 samples are left as
   * they are. Each output mixes the current and three previous inputs with the three previous
   * outputs, and indices before the start read as zero. The input coefficients sum to zero, so a
   * constant signal gives zero steady-state output.
   */
  private static void applyFilter(RawAccelerometer[] points) {
    int padding = 200;

    //Case 1: Not enough (at least)
    if (points.length < 10 * 5) {
      return;
    }

    RawAccelerometer[] paddedArray = new RawAccelerometer[points.length + padding];
    // 200 copies of the first sample go in front so the filter settles on them instead of on a
    // jump from zero; they share the first sample's timestamp.
    for (int i = 0; i < padding; i++) {
      paddedArray[i] = points[0];
    }

    System.arraycopy(points, 0, paddedArray, 200, points.length);

    RawAccelerometer[] filtered = new RawAccelerometer[paddedArray.length];
    for (int i = 0; i < paddedArray.length; i++) {
      filtered[i] = new RawAccelerometer();
      filtered[i].timestamp = paddedArray[i].timestamp;

      for (int axis = 0; axis < 3; axis++) {
        double bLow1 = -2.96858439637183;
        double bLow2 = 2.9376603252787;
        double bLow3 = -0.96907211329255;

        double aLow0 = 0.98441460436789;
        double aLow1 = -2.95324381310366;
        double aLow2 = 2.95324381310366;
        double aLow3 = -0.98441460436789;

        double newCoord = -(bLow1 * getAxisValue(getPointAt(filtered, i - 1), axis)
            + bLow2 * getAxisValue(getPointAt(filtered, i - 2), axis)
            + bLow3 * getAxisValue(getPointAt(filtered, i - 3), axis))
            + (aLow0 * getAxisValue(getPointAt(paddedArray, i), axis)
            + aLow1 * getAxisValue(getPointAt(paddedArray, i - 1), axis)
            + aLow2 * getAxisValue(getPointAt(paddedArray, i - 2), axis)
            + aLow3 * getAxisValue(getPointAt(paddedArray, i - 3), axis));

        setAxisValue(filtered[i], axis, newCoord);
      }
    }

    // Drops the padding and writes the new filtered objects back into the same array positions.
    System.arraycopy(filtered, padding, points, 0, points.length);
  }

  @Nullable
  private static RawAccelerometer getPointAt(RawAccelerometer[] arr, int index) {
    // Out-of-range indices return null, which getAxisValue reads as a zero vector.
    return (index < 0 || index >= arr.length) ? null : arr[index];
  }

  /**
   * Axis 0, 1 and 2 map to X, Y and Z; any other axis throws.
   */
  private static double getAxisValue(RawAccelerometer point, int axis) {
    //Invalid axis
    if (axis > 2 || axis < 0) {
      throw new IllegalArgumentException("Invalid axis for accelerometer point" + axis);
    }
    //Invalid point, null point just acts as 0 vector
    if (point == null) {
      return 0.0;
    }

    switch (axis) {
      case 0:
        return point.accelerationX;
      case 1:
        return point.accelerationY;
      case 2:
        return point.accelerationZ;
      default:
        break;
    }

    return 0.0;
  }

  private static void setAxisValue(RawAccelerometer point, int axis, double value) {
    if (axis > 2 || axis < 0) {
      throw new IllegalArgumentException("Invalid axis for accelerometer point" + axis);
    }

    switch (axis) {
      case 0:
        point.accelerationX = value;
        break;
      case 1:
        point.accelerationY = value;
        break;
      case 2:
        point.accelerationZ = value;
        break;
      default:
        break;
    }
  }

  /**
   * Converts magnitudes to units of g, then examines 2000 ms windows starting every 200 ms from 2
   * s before to 8 s after timestamp, 51 windows in all. Timestamps must be ascending for the
   * binary searches.
   */
  private void computeStatistics(RawAccelerometer[] rawAccArr, long timestamp) {
    double MS_PER_SEC = 1000;
    double GRAV_ACCEL = 9.81;
    double THRESHOLD_G = 2.0;

    double[] magnitudes = new double[rawAccArr.length];
    double[] timestamps = new double[rawAccArr.length];

    for (int i = 0; i < rawAccArr.length; i++) {
      //In units of gravity to keep things nice and comparable
      magnitudes[i] = rawAccArr[i].accelerationXYZMagnitude() / GRAV_ACCEL;
      timestamps[i] = rawAccArr[i].timestamp;
    }

    int windowSize = 2 * (int) MS_PER_SEC;
    //Scan the entire window
    long windowInterval = 200;
    long startTimestamp = timestamp - 2000;
    long endTimestamp = timestamp + 8000;

    double maxHighAccelRatio = Double.MIN_VALUE;
    double maxThirdPercentile = Double.MIN_VALUE;
    double maxNinePercentile = Double.MIN_VALUE;
    double minNinePercentile = Double.MAX_VALUE;
    double minThirdPercentile = Double.MAX_VALUE;

    double[] percentileValues = new double[256];

    for (long time = startTimestamp; time <= endTimestamp; time += windowInterval) {
      int startIdx = Arrays.binarySearch(timestamps, time);
      int endIdx = Arrays.binarySearch(timestamps, time + windowSize);

      startIdx = startIdx < 0 ? -startIdx - 1 : startIdx;
      // A miss returns −(insertion point) − 1, so start becomes the first sample at or after time
      // and end becomes an exclusive bound. An exact hit on end is moved up by one so that sample
      // is included. For example, timestamps 0, 10, 20 and time 5 give start 1.
      endIdx = endIdx < 0 ? -endIdx - 1 : endIdx + 1;

      int numHighAccelValues = 0;
      //Find high acceleration values
      for (int i = startIdx; i < endIdx; i++) {
        if (magnitudes[i] >= THRESHOLD_G) {
          numHighAccelValues++;
        }
      }

      int numArrValues = endIdx - startIdx;
      // An empty window gives 0/0 = NaN, which fails the comparison below and leaves the maximum
      // unchanged.
      double highAccelRatio = 1.0 * numHighAccelValues / numArrValues;
      maxHighAccelRatio = highAccelRatio > maxHighAccelRatio
          ? highAccelRatio : maxHighAccelRatio;

      int currWindowSize = endIdx - startIdx;
      if (currWindowSize == 0) {
        continue;
      }
      if (currWindowSize > percentileValues.length) {
        // The buffer starts at 256 entries and grows only when a window holds more samples.
        percentileValues = new double[currWindowSize];
      }

      System.arraycopy(magnitudes, startIdx, percentileValues, 0, currWindowSize);
      //Will sort up to window size, doesn't matter
      Arrays.sort(percentileValues, 0, currWindowSize);

      // The 75th percentile's largest and smallest values over all windows give p75Range, and the
      // 90th percentile's give p90Range.
      double percentile3 = percentileOf(percentileValues, currWindowSize, 75.0);
      maxThirdPercentile = Math.max(maxThirdPercentile, percentile3);
      minThirdPercentile = Math.min(minThirdPercentile, percentile3);

      double percentile9 = percentileOf(percentileValues, currWindowSize, 90.0);
      maxNinePercentile = Math.max(maxNinePercentile, percentile9);
      minNinePercentile = Math.min(minNinePercentile, percentile9);
    }

    highAccelRatio = maxHighAccelRatio;
    p90Max = maxNinePercentile;
    p90Range = maxNinePercentile - minNinePercentile;
    p75Range = maxThirdPercentile - minThirdPercentile;
  }

  private static double percentileOf(double[] arr, int size, double percentile) {
    // Linear interpolation between neighbouring sorted values: for size 5 and 90.0, interpVal 3.6
    // gives arr[3] + 0.6 × (arr[4] − arr[3]). Size 1 always returns arr[0].
    double interpVal = (size - 1) * (percentile / 100.0);
    int baseValue = (int) interpVal;

    double result = 0.0;
    if (interpVal == baseValue) {
      result = arr[baseValue];
    } else {
      result = arr[baseValue] + interpVal % 1.0 * (arr[baseValue + 1] - arr[baseValue]);
    }

    return result;
  }
}
