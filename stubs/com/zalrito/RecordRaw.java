// Stand-in for the sensor SDK's raw record of one monitor.
package com.zalrito;

import com.zalrito.swig.apdm_record_t;

public class RecordRaw {
	public apdm_record_t record;

	public RecordRaw(apdm_record_t record) {
		this.record = record;
	}
}
