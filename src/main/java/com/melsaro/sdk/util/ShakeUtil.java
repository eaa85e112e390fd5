/*
 * An enum singleton that reads the orientation sensor and passes each roll reading, in whole
 * degrees, to one listener at a time. init must run first to fetch the SensorManager;
 * setAngleChangeListener then swaps in the listener and registers this enum for sensor events.
 * destroy unregisters and drops the listener.
 */
package com.melsaro.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：监听方向传感器，把设备左右倾斜的角度（度）回调给监听者
 */
public enum ShakeUtil implements SensorEventListener {
    INSTANCE;

    /**
     * 摇一摇触发阈值（度），相对首次读数的偏移超过此值即视为摇动
     */
    public static int SHAKE = 30;

    private SensorManager sensorManager;
    private AngleChangeListener angleChangeListener;

    /**
     * 保存传感器服务，使用 ApplicationContext
     */
    public void init(Context context) {
        // Only the first call with a non-null context stores a manager; taking it from the
        // application context avoids holding an Activity.
        if (sensorManager == null && context != null) {
            sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }
    }

    /**
     * 设置角度监听并开始监听传感器，之前的监听被替换
     */
    public void setAngleChangeListener(AngleChangeListener listener) {
        // Unregistering first means this enum is never registered twice and the old listener stops
        // getting angles.
        destroy();
        angleChangeListener = listener;
        // If init was never called the manager is null, the call throws inside the try, the trace
        // is printed, and no angles arrive.
        try {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止监听传感器并释放监听
     */
    public void destroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // The listener is cleared so a reading delivered after unregistering is dropped by the
        // null check below.
        angleChangeListener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[2] 为横滚角（roll），即设备左右倾斜的角度
        if (angleChangeListener != null) {
            // The int cast truncates toward zero: 12.7 becomes 12 and -12.7 becomes -12.
            angleChangeListener.onAngleChanged((int) event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface AngleChangeListener {
        void onAngleChanged(int angle);
    }
}
