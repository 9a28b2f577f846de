/*
 * Gives the bytes that number conversions need for a table: its digits and signs in the table's
 * code page, or its byte order as CSOUtil.getByteOrder decides it.
 */
package com.ibm.vgj.cso;

/**
 * Encoding details that number conversions of a conversion table need.
 */
public class CSONumConverter {

	/**
	 * The bytes of "0123456789+-" in the table's code page or, with forBin, the table's byte order
	 * as one byte. A null table means the local encoding.
	 */
	public static byte[] getEncodingVariables(String table, boolean forBin) {
		if (forBin)
			return new byte[] {(byte) CSOUtil.getByteOrder(table)};
		return CSOStrConverter.toBytes("0123456789+-", CSOUtil.getCodePage(table));
	}
}
