package com.gallevo.sdk;

/**
 * Enum for different event type
 *
 * @see GallevoEvent
 */
public enum GallevoEventType {
    /**
     * These values run from 0 to 4. They are also the keys of getEventSupportForDevice.
     */
    HARD_BRAKE(0),
    AGGRESSIVE_ACCELERATION(1),
    PHONE_USE(2),
    SPEEDING(3),
    COLLISION(4);

    private final int value;

    /**
     * Constructor for a {@link GallevoEventType} instance
     * @param value
     */
    private GallevoEventType(int value){
        this.value = value;
    }

    public final int getValue(){
        return value;
    }

}
