// Stand-in for the Alcina framework's MetricLogging: logs the elapsed time of a named metric.
package cc.alcina.framework.entity;

import java.util.HashMap;
import java.util.Map;

public class MetricLogging {
	private static final MetricLogging instance = new MetricLogging();

	private final Map<String, Long> starts = new HashMap<>();

	public static MetricLogging get() {
		return instance;
	}

	public synchronized void start(String key) {
		starts.put(key, System.nanoTime());
	}

	public synchronized void end(String key) {
		Long start = starts.remove(key);
		if (start != null) {
			System.out.println("metric: " + key + " - " + (System.nanoTime() - start) / 1000000 + " ms");
		}
	}
}
