package com.gallevo.sdk;

/**
 * Enum for EventSeverity for {@link GallevoEvent} subclasses.
 */
public enum GallevoEventSeverity {
    /**
     * NOT_AVAILABLE is 0, LOW is 1 and HIGH is 2.
     */
    NOT_AVAILABLE(0),
    LOW(1),
    HIGH(2);

    private final int value;

    GallevoEventSeverity(int value){
        this.value = value;
    }

    public final int getValue(){
        return value;
    }
}
