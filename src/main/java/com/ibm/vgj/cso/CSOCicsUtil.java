/*
 * Lays out a call's parameters as one commarea and, after the call, copies the commarea back into
 * the same parameter arrays. Both steps must use the same parm form, because form 0 puts a
 * 177-byte header in front of the parameters.
 */
package com.ibm.vgj.cso;

import java.io.ByteArrayOutputStream;

/**
 * Builds the commarea of a call and copies its returned contents back into the parameters.
 */
public class CSOCicsUtil {

	/**
	 * Parm form 0: the 177-byte communication header followed by the parameters. Any other form:
	 * the parameters one after another.
	 */
	public static byte[] inputParameters(String programName, byte[][] input, CSOCallOptions aCSOCallOptions) {
		if (aCSOCallOptions.getParmForm() == 0L)
			return new CSOCommHeader(programName, input).getBytes(aCSOCallOptions.getConversionTable());

		// In other forms, parameters "abc" and "de" give the five bytes "abcde", with no lengths
		// between them.
		ByteArrayOutputStream commarea = new ByteArrayOutputStream();
		for (int i = 0; i < input.length; i++)
			commarea.write(input[i], 0, input[i].length);
		return commarea.toByteArray();
	}

	/**
	 * Copies the returned bytes back into each parameter in place, after the header for parm form 0.
	 */
	public static void outputParameters(String programName, byte[] commarea, byte[][] input, CSOCallOptions aCSOCallOptions) {
		// Each parameter gets back as many bytes as its array holds, in order. In form 0,
		// parameters of 3 and 4 bytes are read from offsets 177 and 180. A commarea shorter than
		// this makes System.arraycopy throw.
		int offset = aCSOCallOptions.getParmForm() == 0L ? 177 : 0;
		for (int i = 0; i < input.length; i++) {
			System.arraycopy(commarea, offset, input[i], 0, input[i].length);
			offset += input[i].length;
		}
	}
}
