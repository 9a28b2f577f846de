/*
 * Tests CSODynamicArray through TextArray, a subclass with 4-byte text elements. It covers list
 * operations within the maximum, failures reported as CSOException, and the wire form of count,
 * maximum and elements, written and read back.
 */
package com.ibm.vgj.cso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import org.junit.Test;

public class CSODynamicArrayTest {

	/** Text elements of 4 bytes. */
	static class TextArray extends CSODynamicArray {
		TextArray(int maxElements) {
			super(0, 4, maxElements);
		}

		java.util.List list() {
			return elements;
		}

		public Class getElementClass() {
			return String.class;
		}

		public byte[] getBytesForElement(int elementNum, int byteOrder, String encodingName,
				byte[] encodingVariables, byte[] encodingVariablesForBin, boolean check_Is_EPB) throws CSOException {
			// Unlike NameArray in CallExample, this pads but does not cut, so text longer than 4
			// characters would give more than 4 bytes.
			return CSOStrConverter.toBytes(String.format("%-4s", get(elementNum)), CSOUtil.getCodePage(encodingName));
		}

		public Object makeNewElementFromBytes(byte[] b, int byteOrder, String encodingName,
				byte[] encodingVariables, byte[] encodingVariablesForBin, boolean check_Is_epb) {
			return CSOStrConverter.toString(b, 0, b.length, CSOUtil.getCodePage(encodingName)).trim();
		}
	}

	private static TextArray array(String... texts) throws CSOException {
		TextArray a = new TextArray(3);
		for (String text : texts)
			a.add(text);
		return a;
	}

	@Test
	public void addGetSetRemoveWithinTheBounds() throws Exception {
		TextArray a = array("a", "c");
		a.add(1, "b");
		// "a", "c" becomes a, b, c after the insert, then a, b, d after the set, then b, d after
		// the remove.
		a.set(2, "d");
		a.remove(0);
		assertEquals("b", a.get(0));
		assertEquals("d", a.get(1));
		assertEquals(2, a.list().size());
	}

	@Test
	public void failuresComeOutAsCSOExceptions() throws Exception {
		TextArray a = array("a", "b", "c");
		// Once the maximum of 3 is reached, a fourth add fails; index 3 is past the end.
		assertThrows(CSOException.class, () -> a.add("d"));
		assertThrows(CSOException.class, () -> a.get(3));
		a.remove(0);
		// After the remove there is room, so the Integer fails on its type alone, and the list is
		// left as it was.
		CSOCicsECIDriverTest.assertFails("EGL2205E", () -> a.add(Integer.valueOf(1)));
		assertEquals(Arrays.asList("b", "c"), a.list());
	}

	@Test
	public void wireFormRoundTrips() throws Exception {
		byte[] b = array("ab", "cd").getBytes(0, "ISO8859_1");
		// Count 2 and maximum 3 take four bytes each, most significant byte first for order 0,
		// followed by each element padded to 4 bytes.
		assertArrayEquals(new byte[] {0, 0, 0, 2, 0, 0, 0, 3, 'a', 'b', ' ', ' ', 'c', 'd', ' ', ' '}, b);

		TextArray copy = new TextArray(3);
		copy.setFromBytes(b, 0, "ISO8859_1");
		assertEquals(Arrays.asList("ab", "cd"), copy.list());

		assertArrayEquals(new byte[] {(byte) 0xf3, 0, 0, 0, 16, 12, 0, 0, 0, 4, (byte) 0xff}, copy.getDescription(0));
	}

	@Test
	public void setFromBytesRejectsACountOutsideTheMaximum() throws Exception {
		TextArray a = array("ab");
		for (int count : new int[] {-1, 4}) {
			// The array has room for the 8 bytes of count and maximum plus four elements, so only
			// the count can cause the failure.
			byte[] b = new byte[8 + 16];
			CSOIntConverter.get4Bytes(count, 3, b, 0);
			CSOCicsECIDriverTest.assertFails("CSO8200E", () -> a.setFromBytes(b, 3));
		}
		// The rejected counts leave the elements unchanged.
		assertEquals(Arrays.asList("ab"), a.list());
	}
}
