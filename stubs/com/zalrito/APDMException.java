// Stand-in for the sensor SDK's exception.
package com.zalrito;

public class APDMException extends Exception {
	private static final long serialVersionUID = 1L;

	public APDMException(String message, Throwable cause) {
		super(message, cause);
	}
}
