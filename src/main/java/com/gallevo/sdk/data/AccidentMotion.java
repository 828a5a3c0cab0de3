/*
 * Motion sample stored separately for accidents. Its builder builds an ordinary Motion and wraps
 * it in an AccidentMotion, and getBuilderClass exposes that builder.
 */
package com.gallevo.sdk.data;

import android.support.annotation.Keep;

/**
 * Motion sample logged around an accident, kept in its own table.
 */
public class AccidentMotion extends Motion {

    public AccidentMotion(Motion motion) {
        super(motion);
    }

    @Keep
    public static Class<?> getBuilderClass() {
        return AccidentMotionBuilder.class;
    }

    public static class AccidentMotionBuilder extends MotionBuilder {
        @Override
        public DataPoint create() {
            return new AccidentMotion(buildMotion());
        }
    }
}
