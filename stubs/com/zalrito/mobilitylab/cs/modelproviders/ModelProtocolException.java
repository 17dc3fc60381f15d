// Stand-in for the host's protocol failure, answered with an error status.
package com.zalrito.mobilitylab.cs.modelproviders;

public class ModelProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModelProtocolException(String message) {
		super(message);
	}

	public ModelProtocolException(String message, Throwable cause) {
		super(message, cause);
	}
}
