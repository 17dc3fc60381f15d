// Stand-in for the host's recording file model: the number in a case id.
package com.zalrito.motionstudio.models;

public class ApdmFile {
	/** "SI-000101" gives 101. */
	public static int getCaseIdNumber(String caseId) {
		return Integer.parseInt(caseId.replaceAll("\\D", ""));
	}
}
