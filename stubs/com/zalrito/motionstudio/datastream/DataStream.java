// Stand-in for the host's device data stream: replays stream.csv from the working data folder in a loop, one batch
// (one record per monitor, in case-id order) every 1/128 s, to each registered client.
package com.zalrito.motionstudio.datastream;

import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.RecordRaw;
import com.zalrito.mobilitylab.views.AppStreamingStateMachineBase;
import com.zalrito.swig.apdm_record_t;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class DataStream {
	private static final long PERIOD_NANOS = 1000000000L / 128;

	private final List<DataStreamingClient> clients = new CopyOnWriteArrayList<>();
	private volatile long latency;

	/** The stand-in always streams in real time and takes none of these settings. */
	public DataStream(int bufferSize, AppStreamingStateMachineBase stateMachine, boolean realTime) {
	}

	public void registerStreamingClient(DataStreamingClient client) {
		clients.add(client);
	}

	/** Milliseconds by which the last batch was sent later than its time. */
	public long getLatency() {
		return latency;
	}

	public void start() throws APDMException {
		Map<String, List<RecordRaw>> recordsByCase = new LinkedHashMap<>();
		for (String[] row : Context.getInstance().readRows()) {
			double[] values = new double[13];
			for (int i = 0; i < values.length; i++) {
				values[i] = Double.parseDouble(row[i + 1]);
			}
			recordsByCase.computeIfAbsent(row[0], caseId -> new ArrayList<>()).add(new RecordRaw(new apdm_record_t(values)));
		}
		int length = recordsByCase.values().stream().mapToInt(List::size).min().orElse(0);
		long begin = System.nanoTime();
		AtomicLong sent = new AtomicLong();
		Executors.newSingleThreadScheduledExecutor(task -> {
			Thread thread = new Thread(task, "DataStream");
			thread.setDaemon(true);
			return thread;
		}).scheduleAtFixedRate(() -> {
			long index = sent.getAndIncrement();
			ArrayList<RecordRaw> batch = new ArrayList<>();
			recordsByCase.values().forEach(records -> batch.add(records.get((int) (index % length))));
			clients.forEach(client -> client.pushRecords(batch));
			latency = (System.nanoTime() - begin - index * PERIOD_NANOS) / 1000000;
		}, 0, PERIOD_NANOS, TimeUnit.NANOSECONDS);
	}
}
