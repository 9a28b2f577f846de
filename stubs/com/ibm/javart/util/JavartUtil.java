/*
 * Stand-in for the runtime's utilities, with only errorMessage. There is no message catalogue: the
 * message is the ID followed by the inserts. A real installation uses the runtime jar instead.
 */
package com.ibm.javart.util;

import com.ibm.javart.resources.Program;

import java.util.Arrays;

public class JavartUtil {

	public static String errorMessage(Program program, String id, Object[] inserts) {
		return id + " " + Arrays.toString(inserts);
	}
}
