// Stand-in for the host's streaming client type: receives each batch of records that the data stream sends.
package com.zalrito.motionstudio.datastream;

import com.zalrito.RecordRaw;

import java.util.ArrayList;

public interface DataStreamingClient {
	void pushRecords(ArrayList<RecordRaw> records);

	ArrayList<RecordRaw> read();

	ArrayList<RecordRaw> read(long timeThreshold);

	ArrayList<RecordRaw> readDeviceAtIdx(int iDevice);

	ArrayList<RecordRaw> readDeviceAtIdx(int iDevice, long timeThreshold);

	void clear();

	int size();
}
