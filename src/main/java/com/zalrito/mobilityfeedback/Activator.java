/*
 * Records the OSGi bundle context in a static field so getContext can return it between start and
 * stop. Only when the running product's id is the plugin id plus ".product", it pushes this
 * product's application state, name, bundle version and default view into other bundles'
 * activators. In that case it also installs a registry scanner launcher on the RCP client, which
 * runs the JVM client registry scan with this bundle's class loader visible to the classpath
 * scanner.
 */
package com.zalrito.mobilityfeedback;

import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.MetricLogging;
import cc.alcina.framework.entity.util.ClasspathScanner;

import com.zalrito.mobilitylab.handshake.JvmClientRegistryScanner;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpClient;

import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	/**
	 * Set by start and cleared by stop, so getContext returns null outside that window.
	 */
	private static BundleContext context;

	/**
	 * Returns the bundle context.
	 * 
	 * @return the bundle context
	 */
	public static BundleContext getContext() {
		return context;
	}

	public static final String PLUGIN_ID = "com.zalrito.mobilityfeedback";
	public static final String APPLICATION_NAME = "MOBILITY_FEEDBACK";
	public static final String PRODUCT_NAME = "Mobility Biofeedback";
	public static final String VIEW_ID = "com.zalrito.mobilityfeedback.MobilityFeedbackView";
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;

		// Configure application state, product name, version and default view
		// when running as this product.
		if (Platform.getProduct() != null && Platform.getProduct().getId().equals(PLUGIN_ID + ".product")) {

			com.zalrito.mobilitylab.Activator.setMobilityApplicationState(APPLICATION_NAME);
			com.zalrito.motionstudio.Activator.setProductName(PRODUCT_NAME);
			com.zalrito.motionstudio.Activator.setProductVersion(bundleContext.getBundle().getVersion().toString());
			com.zalrito.mobilitylab.Activator.setDefaultViewID(VIEW_ID);

			// Scan the client registry with this bundle's class loader added
			// to the classpath scanner.
			MobilityLabRcpClient.registryScannerLauncher = new MobilityLabRcpClient.RegistryScannerLauncher() {
				@Override
				public void run() {
					try {
						// The loader is pushed into the loose context before the scan so the
						// classpath scanner also searches this bundle's classes; the matching pop
						// in finally undoes the push even when the scan throws.
						LooseContext.pushWithKey(ClasspathScanner.CONTEXT_EXTRA_CLASSLOADERS,
								Collections.singletonList(getClass().getClassLoader()));
						MetricLogging.get().start("scan-registry");
						JvmClientRegistryScanner scanner = new JvmClientRegistryScanner();
						scanner.run();
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						MetricLogging.get().end("scan-registry");
						LooseContext.pop();
					}
				}
			};
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Activator.context = null;
	}

}
