// Stand-in for the host's client start-up: the registry scanner launcher that a product installs.
package com.zalrito.mobilitylab.handshake;

public class MobilityLabRcpClient {
	public static RegistryScannerLauncher registryScannerLauncher;

	public interface RegistryScannerLauncher {
		void run();
	}
}
