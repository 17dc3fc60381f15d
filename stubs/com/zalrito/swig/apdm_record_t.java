// Stand-in for the sensor SDK's native record: accelerometer, gyroscope, magnetometer x/y/z and orientation quaternion.
package com.zalrito.swig;

public class apdm_record_t {
	private final double[] values;

	/** The 13 values in the column order of stream.csv. */
	public apdm_record_t(double[] values) {
		this.values = values;
	}

	public double getAccl_x_axis_si() {
		return values[0];
	}

	public double getAccl_y_axis_si() {
		return values[1];
	}

	public double getAccl_z_axis_si() {
		return values[2];
	}

	public double getGyro_x_axis_si() {
		return values[3];
	}

	public double getGyro_y_axis_si() {
		return values[4];
	}

	public double getGyro_z_axis_si() {
		return values[5];
	}

	public double getMag_x_axis_si() {
		return values[6];
	}

	public double getMag_y_axis_si() {
		return values[7];
	}

	public double getMag_z_axis_si() {
		return values[8];
	}

	public double getOrientation_quaternion0() {
		return values[9];
	}

	public double getOrientation_quaternion1() {
		return values[10];
	}

	public double getOrientation_quaternion2() {
		return values[11];
	}

	public double getOrientation_quaternion3() {
		return values[12];
	}
}
