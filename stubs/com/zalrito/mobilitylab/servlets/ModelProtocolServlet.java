// Stand-in for the host's protocol servlet: hands protocol=<name> and the request's parameters to the registered
// ModelProtocolHandler for that protocol and answers its string, or an error status.
package com.zalrito.mobilitylab.servlets;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.handshake.JvmClientRegistryScanner;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ModelProtocolServlet extends AppBaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		ModelProtocol protocol = ModelProtocol.valueOf(request.getParameter("protocol"));
		try {
			for (Class<?> type : JvmClientRegistryScanner.getRegistered(ModelProtocolHandler.class)) {
				ModelProtocolHandler handler = (ModelProtocolHandler) type.getDeclaredConstructor().newInstance();
				if (handler.handlesRequest() == protocol) {
					String answer = handler.processRequest(request.getParameterMap());
					response.setContentType("application/json");
					if (answer != null) {
						response.getWriter().write(answer);
					}
					return;
				}
			}
			sendErrorResponse(response, null, HttpServletResponse.SC_NOT_FOUND, "No handler for " + protocol);
		} catch (ModelProtocolException e) {
			sendErrorResponse(response, e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}
}
