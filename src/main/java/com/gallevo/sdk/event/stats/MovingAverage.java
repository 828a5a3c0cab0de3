package com.gallevo.sdk.event.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MovingAverage {
  public int windowSize;

  public MovingAverage(int windowSize) {
    if (windowSize <= 0) {
      throw new IllegalArgumentException(
          String.format(Locale.US, "Window size cannot be <=0. %d", windowSize));
    }
    this.windowSize = windowSize;
  }

  /**
   * Calculates the moving average.
   * The output list size = input list size - window size + 1.
   *
   * @param input list of samples.
   * @return output list with moving average of samples provided.
   */
  public final List<Double> movingAverage(List<Double> input) {
    List<Double> output = new ArrayList<>();
    // Input shorter than the window gives an empty list, not a partial average.
    if (input.size() < windowSize) {
      return output;
    }

    double movingAverage;
    for (int index = 0;
         index <= input.size() - windowSize; ++index) {
      // Example: window 3 over [1,2,3,4] gives means of [1,2,3] and [2,3,4], i.e. [2,3].
      movingAverage = mean(input.subList(index, windowSize + index));

      output.add(movingAverage);
    }

    return output;
  }

  /**
   * Performs the moving average on the input list. Pads the length
   * with values of the first and last element to prevent negative impact
   * on results due to moving average.
   *
   * @param input list of samples.
   * @return output list with moving average of samples provided with padding on input,
   *         or the input itself if it is shorter than the window.
   */
  public final List<Double> smoothWithPadding(List<Double> input) {

    List<Double> filteredInput = movingAverage(input);

    if (filteredInput.isEmpty()) {
      // Short input comes back as the same list object, not a copy.
      return input;
    }

    final double headPadding = filteredInput.get(0);
    final double tailPadding = filteredInput.get(filteredInput.size() - 1);
    // Front padding is floor((w-1)/2) and back padding is ceil((w-1)/2), so output length equals
    // input length; w=4 adds 1 in front and 2 at the end.
    for (int i = 0;
         i < (int) Math.floor((windowSize - 1) / 2.0);
         ++i) {
      filteredInput.add(0, headPadding);
    }

    int lengthToPad = input.size() - filteredInput.size();
    for (int i = 0;
         i < (int) Math.ceil((windowSize - 1) / 2.0);
         ++i) {
      filteredInput.add(tailPadding);
    }

    return filteredInput;
  }

  public static Double mean(List<Double> input) {
    // Null or empty input gives null rather than NaN.
    if (input == null || input.size() == 0) {
      return null;
    }
    double mean = 0;

    for (double entry : input) {
      mean += entry;
    }

    mean /= input.size();

    return mean;
  }
}
