// Stand-in for the host's protocol handler type, registered with @RegistryLocation.
package com.zalrito.mobilitylab.cs.modelproviders;

import java.util.Map;

public interface ModelProtocolHandler {
	ModelProtocol handlesRequest();

	String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException;
}
