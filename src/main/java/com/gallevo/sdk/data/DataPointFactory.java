/*
 * Abstract factory producing data points of type T through create().
 */
package com.gallevo.sdk.data;

public abstract class DataPointFactory <T extends DataPoint> {

    public abstract T create();

}
