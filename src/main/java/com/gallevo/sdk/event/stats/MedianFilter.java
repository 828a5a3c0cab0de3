package com.gallevo.sdk.event.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple one-dimensional median filter.
 *
 * The filter moves over samples with a window, using the middle sample
 * as the target sample. Target sample is changed by the median of all the
 * samples present within the window.
 */
public final class MedianFilter {

  private int windowSize;

  /**
   * Ctor.
   *
   * @param windowSize Window size for the median filter.
   */
  public MedianFilter(int windowSize) {
    this.windowSize = windowSize;
  }

  /**
   * Perform median filter on the input signal.
   *
   * @param input List of samples.
   * @return Copy of the samples with filter applied.
   */
  public final List<Double> medianFilter(List<Double> input) {
    final List<Double> output = new ArrayList<Double>();

    // A zero window gives an empty list; negative windows are not checked.
    if (windowSize == 0) {
      return output;
    }

    /**
     * No filtering if number of samples less than window size.
     */
    if (input.size() < windowSize) {
      // Short input is returned as the same list, not a copy.
      return input;
    }

    double medianFilter;
    for (int index = 0; index <= input.size() - this.windowSize; ++index) {
      medianFilter = median(input.subList(index, windowSize + index));

      output.add(medianFilter);
    }

    /*
     * Pad the input list.
     */
    double padding = output.get(0);
    double endPadding = output.get(output.size() - 1);
    // Each tail pass inserts the end value just before the last element, not after it. Window 3 over 5
    // samples gives 3 medians, then one head and one tail pad, making 5.
    for (int paddingCount = 0; paddingCount < windowSize / 2; ++paddingCount) {
      output.add(0, padding);
      if (paddingCount < (windowSize - 1) / 2) {
        output.add(output.size() - 1, endPadding);
      }
    }

    return output;
  }

  /**
   * Median of input samples.
   *
   * @param input List of samples.
   * @return Median value of the input samples.
   */
  public static Double median(List<Double> input) {
    if (input == null || input.size() == 0) {
      return null;
    }

    // Sorting a copy leaves the caller's list in its order.
    final List<Double> sortedInput = new ArrayList<Double>(input);
    Collections.sort(sortedInput);
    double median = 0;

    if (sortedInput.size() % 2 == 0) {
      // Even counts average the two middle values: [1,2,3,4] gives (2+3)/2 = 2.5.
      median = sortedInput.get(sortedInput.size() / 2) +
          sortedInput.get(sortedInput.size() / 2 - 1);
      median /= 2;
    } else {
      median = sortedInput.get(sortedInput.size() / 2);
    }

    return median;
  }

  /**
   * Calculates median absolute deviation from the median.
   *
   * @param input List of samples.
   * @return Median absolute deviation for the input samples.
   */
  public static Double medianAbsoluteDeviation(List<Double> input) {
    if (input == null || input.size() == 0) {
      return null;
    }

    double median = median(input);
    List<Double> absoluteDeviation = new ArrayList<Double>();
    for (Double value : input) {
      // Example: [1,2,9] has median 2, deviations [1,0,7], result 1.
      absoluteDeviation.add(Math.abs(value - median));
    }

    return median(absoluteDeviation);
  }
}
