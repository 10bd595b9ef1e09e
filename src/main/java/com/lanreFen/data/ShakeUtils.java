/*
 * Watches the accelerometer and calls the registered OnShakeListener whenever a reading exceeds
 * the threshold on any axis. The constructor only obtains the SensorManager. onResume registers
 * this object for accelerometer events and onPause removes it, so the two should be called in
 * matching pairs from the host's lifecycle.
 */
package com.lanreFen.data;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测handler
 */
public class ShakeUtils implements SensorEventListener {
	//摇动判定的加速度阈值
	public static final int    SENSOR_VALUE               = 20;
	//传感器管理器
	public SensorManager         mSensorManager          = null;
	//通知监听者，发生了摇一摇
	public OnShakeListener mOnShakeListener    = null;

	public ShakeUtils(Context context) {
		//获取传感器管理器
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public void onPause() {
		//取消监听
		mSensorManager.unregisterListener(this);
	}

	public void onResume() {
		//注册监听,参数:SensorEventListener的实现类,Senser的种类,accuracy
		mSensorManager.registerListener(this, mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		//传感器信息改变时执行该方法.
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		//判断是否摇动手机
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// Readings are in m/s² and include gravity, about 9.8 on the downward axis at
				// rest, so 20 takes roughly twice that. Every qualifying event fires onShake, so
				// one shake can trigger it several times.
				if ((Math.abs(values[0]) > SENSOR_VALUE
						|| Math.abs(values[1]) > SENSOR_VALUE
						|| Math.abs(values[2]) > SENSOR_VALUE) ) {
					System.out.println("sensor value ==  "+values[0]+" "+values[1]+" "+values[2]);
					//通知监听者.
					if(null != mOnShakeListener){
						mOnShakeListener.onShake();
				    }
				}
		}
	}
	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}
	/**
	 * 摇一摇的监听类
	 * */
	public interface OnShakeListener {
		public void onShake();
	}
}
