// Stand-in for the native gait library's sample of one monitor.
package com.zalrito.algorithms.swig;

public class Sample {
	private int monitorId;
	private double[] accelerometer, gyroscope, magnetometer, orientation;

	public int getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(int monitorId) {
		this.monitorId = monitorId;
	}

	public double[] getAccelerometer() {
		return accelerometer;
	}

	public void setAccelerometer(double[] accelerometer) {
		this.accelerometer = accelerometer;
	}

	public void setGyroscope(double[] gyroscope) {
		this.gyroscope = gyroscope;
	}

	public void setMagnetometer(double[] magnetometer) {
		this.magnetometer = magnetometer;
	}

	public void setOrientation(double[] orientation) {
		this.orientation = orientation;
	}
}
