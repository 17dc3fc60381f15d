// Stand-in for the host's registry scanner: registers the @RegistryLocation classes of the bundles whose class
// loaders are pushed under ClasspathScanner.CONTEXT_EXTRA_CLASSLOADERS.
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.util.ClasspathScanner;

import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.BundleReference;

public class JvmClientRegistryScanner {
	private static final Map<Class<?>, Set<Class<?>>> registry = new ConcurrentHashMap<>();

	public static Set<Class<?>> getRegistered(Class<?> registryPoint) {
		return registry.getOrDefault(registryPoint, Set.of());
	}

	@SuppressWarnings("unchecked")
	public void run() throws ClassNotFoundException {
		for (ClassLoader loader : (List<ClassLoader>) LooseContext.get(ClasspathScanner.CONTEXT_EXTRA_CLASSLOADERS)) {
			Enumeration<URL> entries = ((BundleReference) loader).getBundle().findEntries("/", "*.class", true);
			while (entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				Class<?> type = loader.loadClass(path.substring(1, path.length() - 6).replace('/', '.'));
				RegistryLocation location = type.getAnnotation(RegistryLocation.class);
				if (location != null) {
					registry.computeIfAbsent(location.registryPoint(), point -> ConcurrentHashMap.newKeySet()).add(type);
				}
			}
		}
	}
}
