/*
 * Writes and reads 2- and 4-byte integers at a given offset. All the public methods go through put
 * and from, which choose each byte's shift from the byte order. The destination must have room for
 * size bytes after offset.
 */
package com.ibm.vgj.cso;

/**
 * Converts integers to and from bytes. Byte order 3 puts the least significant byte first, any
 * other byte order the most significant byte first.
 */
public class CSOIntConverter {

	public static byte[] get2Bytes(short value, int byteOrder) {
		byte[] b = new byte[2];
		put(value, byteOrder, b, 0, 2);
		return b;
	}

	public static byte[] get4Bytes(int value, int byteOrder) {
		return get4Bytes(value, byteOrder, new byte[4], 0);
	}

	public static byte[] get4Bytes(int value, int byteOrder, byte[] dest, int offset) {
		put(value, byteOrder, dest, offset, 4);
		return dest;
	}

	public static short shortFrom2Bytes(byte[] b, int offset, int byteOrder) {
		return (short) from(b, offset, byteOrder, 2);
	}

	public static int intFrom4Bytes(byte[] b, int offset, int byteOrder) {
		return from(b, offset, byteOrder, 4);
	}

	private static void put(int value, int byteOrder, byte[] dest, int offset, int size) {
		for (int i = 0; i < size; i++) {
			// For 0x01020304 and size 4, order 3 writes 04 03 02 01 and order 0 writes 01 02 03
			// 04. The byte cast keeps the low eight bits of each shifted value.
			int shift = 8 * (byteOrder == 3 ? i : size - 1 - i);
			dest[offset + i] = (byte) (value >> shift);
		}
	}

	private static int from(byte[] b, int offset, int byteOrder, int size) {
		int value = 0;
		for (int i = 0; i < size; i++) {
			int shift = 8 * (byteOrder == 3 ? i : size - 1 - i);
			// Masking with 0xff stops sign extension. Bytes FF FE in order 0 give 0xFFFE, which
			// shortFrom2Bytes turns into -2.
			value |= (b[offset + i] & 0xff) << shift;
		}
		return value;
	}
}
