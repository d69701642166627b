/*
 * Turns accelerometer readings into one of four screen angles (0, 90, 180 or 270) and passes the
 * angle to the single registered listener on every sensor event. One shared instance holds the
 * SensorManager. onResume registers the sensor listener and onPause removes it, so the two calls
 * must be paired around the period when readings are wanted.
 */
package com.zenmeria.fgs.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorOrientationChecker {
    public final String TAG= this.getClass().getSimpleName();
    private SensorManager mSensorManager;
    private static SensorOrientationChecker mInstance;
    private addScreenChangeListener listener ;

    //手机屏幕方向角度的变量
    int mOrientation =0;

    private SensorOrientationChecker(Context context) {
        this.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Only the first call's Context is used; later calls return the same instance and ignore the
     * Context they pass.
     */
    public static SensorOrientationChecker getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SensorOrientationChecker(context);
        }
        return mInstance;
    }

    public void onResume() {
        mSensorManager.registerListener(
                mSensorEventListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    private SensorEventListener mSensorEventListener = new Listener();

    private class Listener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float X_lateral = event.values[0];
            float Y_longitudinal = event.values[1];

           // Thresholds of ±5 on the x and y axes are compared against gravity of about 9.8: x 0.3
           // with y 9.7 gives 0, and x -9.6 with y 0.5 gives 90. If no branch matches, as when the
           // phone lies flat, the previous angle stays and is reported again.
           if(X_lateral < 5 && X_lateral > -5 && Y_longitudinal > 5){
               //竖屏
                mOrientation = 0;
            }
            else if(X_lateral < -5 && Y_longitudinal < 5 && Y_longitudinal > -5){
               //正常横屏
                mOrientation = 90;
            }
            else if(X_lateral < 5 && X_lateral > -5 && Y_longitudinal < -5){
               //反向竖屏
                mOrientation = 180;
            }
            else if(X_lateral > 5 && Y_longitudinal < 5 && Y_longitudinal > -5){
               //反向横屏
                mOrientation = 270;
            }
            if(listener != null ){
                listener.changeOrientation(mOrientation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
    //获得屏幕方向角度
    public int getOrientation(){
        return mOrientation;
    }


    public void addPhoneScreenChange(addScreenChangeListener listener) {
        this.listener = listener;
    }

    public interface addScreenChangeListener {
        void changeOrientation(int Orientation);
    }
}
