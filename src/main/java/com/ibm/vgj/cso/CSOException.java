/*
 * Builds CSOException messages from a message ID plus either its inserts or a text. It also wraps
 * other exceptions so that callers handle one checked type.
 */
package com.ibm.vgj.cso;

import java.util.Arrays;

/**
 * Error reported by the CSO classes. There is no message catalogue: the message is the message ID
 * followed by its inserts or its text.
 */
public class CSOException extends Exception {

	public CSOException(String messageId, Object[] inserts) {
		// ID X with inserts {"A", 3} gives the message "X [A, 3]".
		super(messageId + " " + Arrays.toString(inserts));
	}

	public CSOException(String messageId, String message) {
		super(messageId + " " + message);
	}

	private CSOException(String message) {
		super(message);
	}

	/**
	 * Throws e itself when it is a CSOException, else a CSOException that keeps e's message.
	 */
	public static void throwException(Exception e) throws CSOException {
		if (e instanceof CSOException)
			throw (CSOException) e;
		// Only e's message is kept, with no ID in front of it.
		throw new CSOException(e.getMessage());
	}
}
