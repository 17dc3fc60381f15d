// Stand-in for the host's base of app servlets: serves files and errors, and knows the open view.
package com.zalrito.mobilitylab.servlets;

import com.zalrito.mobilitylab.views.AppBaseView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

public class AppBaseServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static AppBaseView view;

	public static AppBaseView getView() {
		return view;
	}

	public static void setView(AppBaseView openView) {
		view = openView;
	}

	protected void sendErrorResponse(HttpServletResponse response, Throwable cause, int status, String message)
			throws IOException {
		if (cause != null) {
			cause.printStackTrace();
		}
		response.sendError(status, message);
	}

	/** Copies the URL's bytes, with a content type from the file's extension. */
	protected void serveUrl(HttpServletResponse response, URL url) throws IOException {
		response.setContentType(URLConnection.guessContentTypeFromName(url.getPath()));
		try (InputStream in = url.openStream()) {
			in.transferTo(response.getOutputStream());
		}
	}
}
