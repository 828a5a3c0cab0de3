/*
 * Tracks, during a trip, whether the trip is valid, whether the user is walking and whether they
 * have stopped moving, using GPS and motion samples. start builds a fresh TripValidator,
 * WalkingDetector and DisplacementMonitor; processGps feeds all three and processMotion feeds only
 * the walking detector. stop settles the final validity and releases the helpers. Results are read
 * from the isValid, walking and stopped fields, and calls made while not started are only logged.
 */
package com.gallevo.sdk.detection;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.walking.WalkingDetector;
import com.gallevo.sdk.utilities.GeoMath;
import com.gallevo.sdk.utilities.GallevoLog;

public final class TripEndDetector {
    private boolean started;
    private TripValidator tripValidator;
    public boolean isValid = true;
    private WalkingDetector walkingDetector;
    boolean walking;
    private DisplacementMonitor stopDetector;
    boolean stopped;

    public final void start(long startTime) {
        tripValidator = new TripValidator();
        // reset sets startTime back to -1, so the start time must be assigned after it or
        // validation would never run.
        tripValidator.reset();
        tripValidator.startTime = startTime;
        walkingDetector = new WalkingDetector();
        GallevoLog.debug("Enabled walking detector");
        walkingDetector.walkingDetector.enableDetection();
        stopDetector = new DisplacementMonitor(startTime);
        started = true;
        stopped = false;
        walking = false;
        isValid = true;
    }

    public final void processGps(GPS gps) {
        if (!started) {
            GallevoLog.debug("TripEndDetector.processGPS() called when not started");
        } else {
            Boolean validityResult = null;
            TripValidator tripValidator = this.tripValidator;
            // A startTime of -1 means the validator was reset; then only the stored result is
            // reported.
            if (tripValidator.startTime != -1L) {
                // Fixes with an accuracy value above 65, and all fixes once the verdict is
                // decided, leave the validator unchanged.
                if (gps.horizontalAccuracy > 65.0 || tripValidator.validityDecided) {
                    validityResult = tripValidator.validityResult;
                } else {
                    tripValidator.elapsedMs = gps.timestamp - tripValidator.startTime;
                    if (gps.estimatedSpeed >= 7.5) {
                        tripValidator.validGpsCount += 1;
                    }

                    // The first accepted fix becomes the reference point, and displacement is the
                    // largest distance from it seen so far.
                    if (tripValidator.referenceGps == null) {
                        tripValidator.referenceGps = gps;
                        tripValidator.maxDisplacement = 0.0D;
                    } else {
                        double d = GeoMath.haversineDistance(tripValidator.referenceGps.latitude, tripValidator.referenceGps.longitude, gps.latitude, gps.longitude);
                        tripValidator.maxDisplacement = Math.max(tripValidator.maxDisplacement, d);
                    }

                    // The verdict is fixed once elapsed time reaches the 8-minute window. With a
                    // start of 0, a fix stamped 480000 ms decides it, while one at 479999 ms
                    // leaves the result null and isValid unchanged.
                    if (tripValidator.elapsedMs < TripValidator.VALIDATION_WINDOW_MS) {
                        validityResult = tripValidator.validityResult;
                    } else {
                        tripValidator.validityResult = tripValidator.computeValidity();
                        tripValidator.validityDecided = true;
                        validityResult = tripValidator.validityResult;
                    }
                }
            } else {
                validityResult = tripValidator.validityResult;
            }

            if (validityResult != null) {
                isValid = validityResult.booleanValue();
            }
            // Walking and stop detection get every fix, including the inaccurate ones the
            // validator skips.
            walkingDetector.addGps(gps);
            walking = walkingDetector.isWalking();
            stopDetector.addGps(gps);
            stopped = stopDetector.isWithinRadius();
        }
    }

    public final void processMotion(Motion motion) {
        if (!started) {
            GallevoLog.debug("TripEndDetector.processMotion() called when not started");
        } else {
            walkingDetector.addMotion(motion);
            walking = walkingDetector.isWalking();
        }
    }

    public final void stop() {
        if (!started) {
        } else {
            boolean isTripValid = isValid;
            TripValidator tripValidator1 = tripValidator;
            // A trip stopped before the window ends is judged on the data gathered so far.
            if (tripValidator1.validityDecided) {
                isTripValid = tripValidator1.validityResult;
            } else {
                isTripValid = tripValidator1.computeValidity();
            }
            tripValidator1.reset();

            // isValid keeps the final verdict after the helpers are released, so callers can read
            // it after stop.
            isValid = isTripValid;

            GallevoLog.debug("Disabled walking detector");
            walkingDetector.walkingDetector.disableDetection();

            tripValidator = null;
            walkingDetector = null;
            stopDetector = null;
            started = false;
        }
    }
}
