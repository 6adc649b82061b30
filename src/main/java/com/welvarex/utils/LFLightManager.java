/*
 * Forwards ambient light readings in lux to a single callback. The constructor starts listening to
 * the default light sensor at UI rate. Each reading's first value goes to whichever listener is
 * set at that moment, and readings are dropped while none is set. destroy stops the updates.
 */
package com.welvarex.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LFLightManager {
    private final SensorManager mSensorManager;
    private final Sensor mDefaultSensor;
    private LFLightSensorListener mLightSensorListener;

    public LFLightManager(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mDefaultSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Instance field initializers run before the constructor body, so mSensorEventListener is
        // already built here even though it is declared further down.
        mSensorManager.registerListener(mSensorEventListener, mDefaultSensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void destroy() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * Replaces any earlier listener, because only one is held, and passing null silences the
     * callback.
     */
    public void registerLightSensorListener(LFLightSensorListener lightSensorListener) {
        mLightSensorListener = lightSensorListener;
    }


    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            if (mLightSensorListener != null) {
                // For a light sensor, the first element of the values array carries the
                // illuminance in lux.
                float lux = event.values[0];
                mLightSensorListener.onLightChange(lux);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    public interface LFLightSensorListener {

        public void onLightChange(float lux);

    }

}
