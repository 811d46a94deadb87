/*
 * Detects shakes from the default accelerometer and reports each one as DetectedType.SHAKE. start
 * registers this listener at normal delay and stop unregisters it. For every sample, the length of
 * the acceleration vector is computed in units of Earth gravity and compared with 2.7 g. Once a
 * shake is reported, further over-threshold samples within 500 ms are dropped, so one vigorous
 * movement gives one callback.
 */
package com.quavolio.evsato.service.smartkeywe.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class SensorManagerClass implements SensorEventListener {

    public static final String TAG = SensorManagerClass.class.getSimpleName();
    /**
     * In g units; resting readings measure about 1 g because gravity is included.
     */
    private static final float shakeThreshold = 2.7f;
    private static final int debounceMillis = 500;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ISensorDetectedCallback callback;

    private int shakeCount = 0;
    /**
     * Starts at 0, so the first over-threshold sample always passes the debounce.
     */
    private long lastShakeTime;

    public SensorManagerClass(Context context, ISensorDetectedCallback callback) {
        this.callback = callback;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void start() {
        Log.d(TAG, "====== SensorManager Start ========");
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        Log.d(TAG, "====== SensorManager Stop ========");
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Example: lying flat, (0, 0, 9.81) gives about 1 g. A jolt of (20, 20, 9.81) gives gX
            // and gY near 2.04, a sum of about 9.32 and a length of about 3.05 g, above the
            // threshold.
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            Float gForce = gX * gX + gY * gY + gZ * gZ;
            double dGForce = Math.sqrt(gForce);
            float vGForce = Float.parseFloat(String.valueOf(dGForce));

            if (vGForce > shakeThreshold) {
                // Debounce
                long now = System.currentTimeMillis();
                // Measured from the last reported shake, since dropped samples don't move
                // lastShakeTime. With a shake at 1000 ms, a sample at 1400 is dropped and one at
                // 1500 is accepted.
                if ((lastShakeTime+debounceMillis) > now) {
                    return;
                }
                lastShakeTime = now;
                ++shakeCount;
                Log.d(TAG, "onSensorChanged: Shake 발생 " + shakeCount);
                if (callback != null) callback.onDetected(DetectedType.SHAKE);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
