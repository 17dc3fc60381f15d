// Stand-in for the Alcina framework's ClasspathScanner: the context key for extra class loaders to scan.
package cc.alcina.framework.entity.util;

public class ClasspathScanner {
	public static final String CONTEXT_EXTRA_CLASSLOADERS = "ClasspathScanner.CONTEXT_EXTRA_CLASSLOADERS";
}
