/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.common;

import java.util.ArrayList;
import java.util.List;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.tools.BacktraceLogMessage.TraceLogRecord;

public class XMLTraceUtils {

	private XMLTraceUtils() {
	}

	/**
	 * @return the programs of the loaded session's trace, in the order they first appear
	 */
	public static List<String> getProgramName() {
		List<String> programs = new ArrayList<>();
		for (TraceLogRecord record : Debug.getInstance().getLoadedSession().getTracelog()) {
			if (!programs.contains(record.program)) {
				programs.add(record.program);
			}
		}
		return programs;
	}
}
