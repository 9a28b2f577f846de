/*
 * Encodes and decodes text through Charset.forName, which throws an unchecked exception for an
 * unknown or unsupported name. Characters that cannot be mapped are replaced, not reported.
 */
package com.ibm.vgj.cso;

import java.nio.charset.Charset;

/**
 * Converts text to and from a code page.
 */
public class CSOStrConverter {

	public static byte[] toBytes(String s, String codePage) {
		return s.getBytes(Charset.forName(codePage));
	}

	public static String toString(byte[] b, int offset, int length, String codePage) {
		return new String(b, offset, length, Charset.forName(codePage));
	}
}
