/*
 * Decides whether a trip looks real from its first minutes of GPS. TripEndDetector fills in the
 * fields (reference fix, largest displacement from it, count of fast fixes, elapsed time). It
 * calls computeValidity once the validation window has passed or the trip stops. reset returns
 * every field to its start value, with startTime -1 meaning not started.
 */
package com.gallevo.sdk.detection;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.utilities.GallevoLog;

public final class TripValidator {
    static final long VALIDATION_WINDOW_MS = 8L * 60L * 1000L;
    private static final double VALIDATION_DISPLACEMENT_HIGH_METERS = 200D;
    private static final double VALIDATION_DISPLACEMENT_LOW_METERS = 50D;
    private static final int VALIDATION_COUNT_LIMIT = 5;
    GPS referenceGps;
    long startTime;
    long elapsedMs;
    int validGpsCount;
    double maxDisplacement;
    boolean validityDecided;
    Boolean validityResult;

    public TripValidator() {
        startTime = -1L;
        validityResult = null;
        reset();
    }

    /**
     * Checks run in order. Under 50 m of displacement is invalid; otherwise 5 or more fast fixes
     * is valid; otherwise up to 200 m is invalid. Beyond that, the trip is valid only if elapsed
     * seconds do not exceed 35.6 times the displacement minus 7000. At 250 m that limit is 1900 s,
     * so 480 s passes; at 210 m it is 476 s, so 480 s fails.
     */
    final boolean computeValidity() {
        boolean isValid = false;

        if (maxDisplacement < VALIDATION_DISPLACEMENT_LOW_METERS) {
            GallevoLog.debug("Trip invalid: maxDisplacement: %f [%d - %d]", maxDisplacement, startTime, startTime + elapsedMs);
            isValid = false;
        } else if (validGpsCount >= VALIDATION_COUNT_LIMIT) {
            GallevoLog.debug("Trip valid: validGPSCount: %d [%d - %d]", validGpsCount, startTime, startTime + elapsedMs);
            isValid = true;
        } else if (maxDisplacement <= VALIDATION_DISPLACEMENT_HIGH_METERS) {
            GallevoLog.debug("Trip invalid: maxDisplacement: %f [%d - %d]", maxDisplacement, startTime, startTime + elapsedMs);
            isValid = false;
        } else {
            double validImmediateLimit = 35.6 * maxDisplacement - 7000.0D;
            // Integer division truncates first, so 480999 ms becomes 480.0 seconds.
            double validTimeTaken = elapsedMs / 1000L;
            GallevoLog.debug("Trip validity: expectedTime: %f elapsedTime: %f maxDisplacement: %f [%d - %d]",
                    validImmediateLimit,
                    validTimeTaken,
                    maxDisplacement,
                    startTime,
                    startTime + elapsedMs);
            isValid = validTimeTaken > validImmediateLimit ? false : true;
        }
        return isValid;
    }

    final void reset() {
        validGpsCount = 0;
        referenceGps = null;
        maxDisplacement = 0;
        elapsedMs = 0;
        startTime = -1L;
        validityDecided = false;
        validityResult = null;
    }
}
