// Stand-in for the host program: starts Equinox in the product with the Eclipse runtime and the plug-in bundle, runs
// the registry scan, serves the plug-in's servlet and the protocol servlet with Jetty, and opens the feedback view.
// Settings: the system properties data.dir (working data folder) and jetty.port (0, the default, takes a free one).
package com.zalrito.motionstudio;

import com.zalrito.mobilitylab.handshake.MobilityLabRcpClient;
import com.zalrito.mobilitylab.servlets.ModelProtocolServlet;
import com.zalrito.mobilitylab.views.AppBaseView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class ExampleHost {
	private Framework framework;
	private Bundle plugin;
	private Server server;

	public static void main(String[] args) throws Exception {
		ExampleHost host = new ExampleHost();
		host.start();
		Display display = new Display();
		Shell shell = host.openView(display);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		host.stop();
	}

	public Bundle getPlugin() {
		return plugin;
	}

	public void start() throws Exception {
		File bundleJar = new File("target").listFiles((folder, name) -> name.endsWith("-bundle.jar"))[0];
		Map<String, String> config = new HashMap<>();
		config.put("eclipse.product", "com.zalrito.mobilityfeedback.product");
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		try (JarFile jar = new JarFile(bundleJar)) {
			// The system bundle exports every package the plug-in imports from this class path.
			config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
					jar.getManifest().getMainAttributes().getValue(Constants.IMPORT_PACKAGE));
		}
		ClassLoader loader = ExampleHost.class.getClassLoader();
		framework = ServiceLoader.load(FrameworkFactory.class, loader).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		// The Eclipse runtime bundles are the class path's jars with these symbolic names.
		Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
		while (manifests.hasMoreElements()) {
			URL manifest = manifests.nextElement();
			String name = new Manifest(manifest.openStream()).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
			if (name != null && name.matches("(org\\.eclipse\\.(core|equinox)|org\\.osgi\\.service)\\..*")) {
				String location = manifest.toString();
				context.installBundle(location.substring("jar:".length(), location.indexOf("!/")));
			}
		}
		for (Bundle bundle : context.getBundles()) {
			bundle.start();
		}
		plugin = context.installBundle(bundleJar.toURI().toString());
		plugin.start();
		MobilityLabRcpClient.registryScannerLauncher.run();

		server = new Server(Integer.getInteger("jetty.port", 0));
		ServletContextHandler handler = new ServletContextHandler();
		Servlet servlet = (Servlet) plugin.loadClass("com.zalrito.mobilityfeedback.servlet.MobilityFeedbackServlet")
				.getDeclaredConstructor().newInstance();
		handler.addServlet(new ServletHolder(servlet), "/mobility_feedback/*");
		handler.addServlet(ModelProtocolServlet.class, "/model_protocol");
		server.setHandler(handler);
		server.start();
		Activator.setJettyPort(((ServerConnector) server.getConnectors()[0]).getLocalPort());
		System.out.println(Activator.getProductName() + " " + Activator.getProductVersion() + " serving at http://localhost:"
				+ Activator.getJettyPort() + "/mobility_feedback/html/main.html");
	}

	/** Opens the plug-in's view in a window titled with the product name. */
	public Shell openView(Display display) throws Exception {
		Shell shell = new Shell(display);
		shell.setText(Activator.getProductName());
		shell.setSize(900, 700);
		AppBaseView view = (AppBaseView) plugin.loadClass("com.zalrito.mobilityfeedback.view.MobilityFeedbackView")
				.getDeclaredConstructor().newInstance();
		view.createPartControl(shell);
		shell.open();
		return shell;
	}

	public void stop() throws Exception {
		server.stop();
		framework.stop();
		framework.waitForStop(10000);
	}
}
