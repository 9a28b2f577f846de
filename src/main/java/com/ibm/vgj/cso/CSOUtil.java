/*
 * Works out the code page and byte order that a conversion table stands for; a null or empty table
 * falls back to the JVM's default charset.
 */
package com.ibm.vgj.cso;

import java.nio.charset.Charset;

/**
 * Code page and byte order of a conversion table.
 */
public class CSOUtil {

	public static String getLocalEncoding() {
		return Charset.defaultCharset().name();
	}

	/**
	 * The table name is the code page. A null or empty table means the local encoding.
	 */
	public static String getCodePage(String table) {
		return (table == null || table.length() == 0) ? getLocalEncoding() : table;
	}

	/**
	 * 0 (most significant byte first) for an EBCDIC code page, where the digit 0 is 0xF0, else 3
	 * (least significant byte first).
	 */
	public static int getByteOrder(String table) {
		// Cp037 encodes "0" as 0xF0, which gives 0; ISO8859_1 encodes it as 0x30, which gives 3.
		return CSOStrConverter.toBytes("0", getCodePage(table))[0] == (byte) 0xf0 ? 0 : 3;
	}
}
