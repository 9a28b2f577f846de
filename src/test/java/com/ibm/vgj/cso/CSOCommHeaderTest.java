/*
 * Checks the byte layout of CSOCommHeader under an EBCDIC table, and checks that a header written
 * with the local encoding reads back the same.
 */
package com.ibm.vgj.cso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class CSOCommHeaderTest {

	private final byte[][] params = {new byte[10], new byte[6]};

	@Test
	public void ebcdicHeaderIsBigEndianAndFollowedByTheParameters() {
		params[1][5] = 7;
		byte[] b = new CSOCommHeader("PROG", params).getBytes("Cp037");

		// 177 header bytes plus the parameters of 10 and 6 bytes.
		assertEquals(193, b.length);
		assertEquals(1, b[0]);
		assertArrayEquals(new byte[] {(byte) 0xd7, (byte) 0xd9, (byte) 0xd6, (byte) 0xc7, 0, 0, 0, 0},
				Arrays.copyOfRange(b, 10, 18));
		// These are the total length 16, the count 2 and the lengths 10 and 6, all most
		// significant byte first because Cp037 gives byte order 0.
		assertArrayEquals(new byte[] {0, 0, 0, 16, 0, 2, 0, 0, 0, 10, 0, 0, 0, 6}, Arrays.copyOfRange(b, 51, 65));
		// The other 28 of the 30 four-byte length slots stay zero.
		assertArrayEquals(new byte[112], Arrays.copyOfRange(b, 65, 177));
		// The last parameter byte lands at 192, so the parameters follow the header in order.
		assertEquals(7, b[192]);
	}

	@Test
	public void headerWrittenWithTheDefaultTableReadsBack() {
		byte[] b = new CSOCommHeader("PROG", params).getBytes(CSOCallOptions.getDefaultConversionTableForSystem());
		CSOCommHeader header = new CSOCommHeader(b, 0);

		// The name keeps its zero padding to 8 bytes.
		assertEquals("PROG\0\0\0\0", header.getServerName());
		assertEquals(2, header.getParmCount());
		int[] lengths = new int[30];
		lengths[0] = 10;
		lengths[1] = 6;
		assertArrayEquals(lengths, header.getParmLengthArray());
	}
}
