/*
 * Watches the accelerometer and asks a camera callback to refocus when the device comes to rest
 * after moving. One shared instance is created per process. onStart and onStop attach and detach
 * it as a sensor listener. Each reading is compared with the one before it, and the status moves
 * between none, static and move. A focus request fires only on a move-to-static step.
 */
package com.welvarex.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.welvarex.utils.LFLog;

import java.util.List;

public class LFSensorAccelerometerController implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private float mX, mY, mZ;
    public final static String TAG = "LFSensorAccelerometerController";

    private long mLastStaticStamp = 0;
    public static final int WAIT_DURATION = 500;// 自定义的一个等待间隔

    public static final int STATUS_NONE = 0;// 尚无状态
    public static final int STATUS_STATIC = 1;// 静止
    public static final int STATUS_MOVE = 2;// 运动
    private int mCurrentStatus = STATUS_NONE;
    private CameraFocusListener mCameraFocusListener;

    //声明对象
    private static LFSensorAccelerometerController mInstance;

    //私有构造函数
    private LFSensorAccelerometerController(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    //公有的静态方法
    public static LFSensorAccelerometerController getInstance(Context context) {
        // Double-checked locking means that only the first caller builds the instance. Later
        // callers get it back whatever context they pass.
        if (mInstance == null) {
            synchronized (LFSensorAccelerometerController.class) {
                if (mInstance == null) {
                    mInstance = new LFSensorAccelerometerController(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Only one focus listener is held, and a later call replaces it.
     */
    public void setCameraFocusListener(CameraFocusListener cameraFocusListener) {
        mCameraFocusListener = cameraFocusListener;
    }

    public boolean isSupportAccelerometerSensor() {
        if (mSensorManager != null) {
            //根据type来获取不同的传感器
            List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            //判断是否有加速度传感器
            if (sensorList != null && sensorList.size() >= 1) {//有加速度传感器
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void onStart() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onStop() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            long stamp = System.currentTimeMillis();
            // 记录每次读取的参数值
            LFLog.i(TAG, "TYPE_ACCELEROMETER", "x", x);
            LFLog.i(TAG, "TYPE_ACCELEROMETER", "y", y);
            LFLog.i(TAG, "TYPE_ACCELEROMETER", "z", z);
            // The first reading after creation has no earlier sample to compare with, so it only
            // seeds the baseline and marks the device still.
            if (mCurrentStatus != STATUS_NONE) {
                float px = Math.abs(mX - x);
                float py = Math.abs(mY - y);
                float pz = Math.abs(mZ - z);

                // The value is the Euclidean distance between consecutive samples. For example,
                // going from (0, 0, 9.8) to (0.3, 0.4, 9.8) gives 0.5, which counts as still.
                // Going to (0.6, 0, 9.8) gives exactly 0.6, which counts as moving.
                double value = Math.sqrt(px * px + py * py + pz * pz);
                LFLog.i(TAG, "onSensorChanged", "px", px);
                LFLog.i(TAG, "onSensorChanged", "py", py);
                LFLog.i(TAG, "onSensorChanged", "pz", pz);
                LFLog.i(TAG, "onSensorChanged", "value", value);

                if (value >= 0.6) {
                    // 移动的幅度大于预设值，将当前的状态置为运动状态，低于此值则为静止状态
                    mCurrentStatus = STATUS_MOVE;
                } else {
                    // Focus fires once per transition. Further still readings leave the status
                    // static and do not call the listener again until some movement has been seen.
                    if (mCurrentStatus == STATUS_MOVE) {
                        // 由运动转为静止时触发聚焦
                        LFLog.i(TAG, "mCameraFocusListener", "onFocus");
                        if (mCameraFocusListener != null) {
                            mCameraFocusListener.onFocus();
                        }
                        mLastStaticStamp = stamp;
                    }
                    mCurrentStatus = STATUS_STATIC;
                }
            } else {
                mLastStaticStamp = stamp;
                mCurrentStatus = STATUS_STATIC;
            }
            // The baseline is updated on every event, so only the change between neighbouring
            // readings matters. Slow, steady tilting that stays under 0.6 per sample is never seen
            // as movement.
            mX = x;
            mY = y;
            mZ = z;
        }
    }

    public interface CameraFocusListener {
        void onFocus();
    }
}
