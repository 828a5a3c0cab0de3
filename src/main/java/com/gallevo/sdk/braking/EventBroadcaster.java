/*
 * Receives Motion and GPS broadcasts and passes each data point to the registered Java detectors
 * and then to the native EventManager. Static helpers report which event types the device can
 * support and build per-type broadcast action names, which AccidentDetector also uses for its
 * event broadcasts. createSecondaryDetectors uses the stored SDK config and the sensor state to
 * decide whether a phone-use detector is needed. onDetectorEvent enables a native detector only
 * when its sensors are present.
 */
package com.gallevo.sdk.braking;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.event.bridge.EventManager;
import com.gallevo.sdk.cleanup.DataStore;
import com.gallevo.sdk.cleanup.SdkPreferences;
import com.gallevo.sdk.data.DataPointMessage;
import com.gallevo.sdk.data.EventData;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.SensorAvailability;
import com.gallevo.sdk.swig.CDetectorType;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thread.receiver.ManagedReceiver;
import com.gallevo.sdk.thrift.ZDREventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventBroadcaster extends ManagedReceiver {

    public LocalBroadcaster tripSource;

    public Context context;

    public DataStore eventSink;

    public ArrayList<BaseDetector> detectors;

    public DataPointMessage sdkConfig;

    public EventManager nativeDetector;

    // Return the availability of each event type's detector
    public static Map<GallevoEventType, Boolean> getEventTypeStates(Context context) {
        // Each of the five event types gets an entry. Speeding needs only GPS, collision is
        // checked through the Android SensorManager, and the other types through
        // SensorAvailability or the native manager.
        Map<GallevoEventType, Boolean> states = new HashMap<>();

        SensorAvailability status = SensorAvailability.detect(context);
        // Does not require any special hardware beyond GPS.
        Boolean detected = status.isAvailable("gps");
        states.put(GallevoEventType.SPEEDING, detected);

        // Phone use detector
        detected = PhoneUseDetector.hasRequiredSensors(status);
        states.put(GallevoEventType.PHONE_USE, detected);

        // Hard-brake detector
        detected = HardBrakeDetector.hasRequiredSensors(status);
        states.put(GallevoEventType.HARD_BRAKE, detected);

        // Rapid acceleration detector
        detected = EventManager.hasRequiredSensors(CDetectorType.RAPID_ACCELERATION_DETECTOR,
                status);
        states.put(GallevoEventType.AGGRESSIVE_ACCELERATION, detected);

        // Collision detector
        detected = AccidentDetector.hasRequiredSensors(context);
        states.put(GallevoEventType.COLLISION, detected);

        return states;
    }

    public static String actionFor(ZDREventType eventType) {
        // The action is the package prefix plus the enum name, so ZDREventType.Accident maps to
        // com.gallevo.sdk.Accident.
        return "com.gallevo.sdk." + eventType.name();
    }

    public EventBroadcaster(@NonNull final Context context,
                            @NonNull final DataStore eventSink,
                            @NonNull final DataPointMessage sdkConfig) {
        // The public constructor uses the shared LocalBroadcaster for this context.
        this(context, eventSink, LocalBroadcaster.getInstance(context), sdkConfig);
    }

    private EventBroadcaster(@NonNull final Context context,
                             @NonNull final DataStore eventSink,
                             @NonNull final LocalBroadcaster source,
                             @NonNull final DataPointMessage sdkConfig) {
        this.context = context;
        this.tripSource = source;
        // The detector list starts empty, and nothing in this class adds to it.
        this.detectors = new ArrayList<>();
        this.eventSink = eventSink;
        this.sdkConfig = sdkConfig;
        // The native EventManager writes to the same DataStore as the Java detectors.
        this.nativeDetector = new EventManager(eventSink);
    }

    @NonNull
    public static List<BaseDetector> createSecondaryDetectors(@NonNull final DataStore eventSink,
                                                              final long tripStartTimestamp,
                                                              @NonNull final Context context) {
        // Returns at most one detector: a PhoneUseDetector when the configured event types include
        // PhoneUse and its sensors are available, otherwise an empty list.
        final EventData eventData = SdkPreferences.getInstance(context).getSdkConfig().getEventData();
        final SensorAvailability sensorState = SensorAvailability.detect(context);
        if (eventData.getEventTypes().contains(ZDREventType.PhoneUse) &&
                PhoneUseDetector.hasRequiredSensors(sensorState)) {
            return Collections.<BaseDetector>singletonList(
                            new PhoneUseDetector(tripStartTimestamp,
                                                 eventSink, null));
        }
        return Collections.emptyList();
    }

    @NonNull
    public List<BaseDetector> getPhoneUseDetectors() {
        // Only the first PhoneUseDetector found is returned.
        for (final BaseDetector baseDetector : detectors) {
            if (baseDetector instanceof PhoneUseDetector) {
                return Collections.singletonList(baseDetector);
            }
        }
        return Collections.emptyList();
    }

    @Override
    public synchronized void handleIntent(Context context, Intent intent) {
        // Other actions are ignored, and so are Motion or GPS intents without a data point extra.
        // For each point the Java detectors run before the native one, all under this object's
        // lock.
        if (intent.getAction().equals("com.gallevo.sdk.Motion")) {
            Motion motion = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            if (motion != null) {
                for (BaseDetector detector : detectors) {
                    detector.onMotion(motion);
                }

                nativeDetector.feedMotion(motion);
            }
        } else if (intent.getAction().equals("com.gallevo.sdk.GPS")) {
            GPS gps = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            if (gps != null) {
                for (BaseDetector detector : detectors) {
                    detector.onGps(gps);
                }

                nativeDetector.feedGps(gps);
            }
        }
    }

    public void onDetectorEvent(final SensorAvailability sensorAvailability,
                                final CDetectorType detectorType) {
        // A detector whose sensors are missing is left disabled, and no error is raised.
        if (EventManager.hasRequiredSensors(detectorType, sensorAvailability)) {
            nativeDetector.enable(detectorType);
        }
    }
}
