// Stand-in for the Alcina framework's LooseContext: a stack of key/value frames.
package cc.alcina.framework.common.client.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

public class LooseContext {
	/**
	 * One deque shared by all threads in this stub; Alcina's LooseContext keeps a separate context
	 * for each thread.
	 */
	private static final Deque<Map<String, Object>> frames = new ArrayDeque<>();

	public static synchronized void pushWithKey(String key, Object value) {
		frames.push(Map.of(key, value));
	}

	public static synchronized void pop() {
		frames.pop();
	}

	public static synchronized Object get(String key) {
		for (Map<String, Object> frame : frames) {
			if (frame.containsKey(key)) {
				return frame.get(key);
			}
		}
		return null;
	}
}
