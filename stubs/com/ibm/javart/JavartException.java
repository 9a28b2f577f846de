/*
 * Stand-in for the runtime's checked exception. A real installation uses the runtime jar instead.
 */
package com.ibm.javart;

public class JavartException extends Exception {

	public JavartException(String message) {
		super(message);
	}
}
