/*
 * Runs a remote program named custprog three ways through CSOCicsECIDriver, with the gateway host,
 * gateway port and system name taken from the command line. main fills one CSOCallOptions, has the
 * driver validate it, and then reads the conversion table and the driver's byte order, which every
 * later conversion uses. A server unit of work sends a text field and a NameArray, then reads both
 * back from the same byte arrays. A client unit of work groups two calls under a commit and a
 * third call under a rollback. Last, a call to a system the gateway does not serve shows the
 * CSOException that comes back.
 */
import com.ibm.vgj.cso.CSOCallOptions;
import com.ibm.vgj.cso.CSOCicsECIDriver;
import com.ibm.vgj.cso.CSODynamicArray;
import com.ibm.vgj.cso.CSOException;
import com.ibm.vgj.cso.CSOStrConverter;
import com.ibm.vgj.cso.CSOUtil;

/**
 * A caller of the library, run against a running stand-in gateway:
 * java -cp target/classes example/CallExample.java HOST PORT SYSTEM
 */
public class CallExample {

	/** A dynamic array of fixed-length text elements. */
	static class NameArray extends CSODynamicArray {

		NameArray(int elementSize, int maxElements) {
			super(0, elementSize, maxElements);
		}

		public Class getElementClass() {
			return String.class;
		}

		public byte[] getBytesForElement(int elementNum, int byteOrder, String encodingName,
				byte[] encodingVariables, byte[] encodingVariablesForBin, boolean check_Is_EPB) throws CSOException {
			// The format pads with spaces and also cuts to elementSize: with size 8, "bob" gets
			// five trailing spaces and a ten-letter name keeps its first eight letters.
			String padded = String.format("%-" + elementSize + "." + elementSize + "s", get(elementNum));
			return CSOStrConverter.toBytes(padded, CSOUtil.getCodePage(encodingName));
		}

		public Object makeNewElementFromBytes(byte[] b, int byteOrder, String encodingName,
				byte[] encodingVariables, byte[] encodingVariablesForBin, boolean check_Is_epb) {
			// trim drops the padding, so "bob" plus five spaces reads back as "bob"; any leading
			// blanks in a name are lost too.
			return CSOStrConverter.toString(b, 0, b.length, CSOUtil.getCodePage(encodingName)).trim();
		}
	}

	public static void main(String[] args) throws Exception {
		CSOCicsECIDriver driver = new CSOCicsECIDriver();
		CSOCallOptions options = new CSOCallOptions();
		options.setCtgLocation(args[0]);
		options.setCtgPort(args[1]);
		options.setLocation(args[2]);
		options.setUserId("EXAMPLE");
		options.setPassword("secret");
		options.setServerID("CSOT");
		// Parm form 0 sends the parameters behind the 177-byte communication header.
		options.setParmForm(0);
		options.setLuwType(1);
		// Validation has to come first, because the tests expect it to fill an unset conversion
		// table with the local encoding, and table is read after it.
		driver.validateCallOptions(options);
		String table = options.getConversionTable();
		int order = driver.descriptorByteOrder();

		// Server unit of work: a text field and a dynamic array.
		NameArray names = new NameArray(8, 5);
		names.add("alice");
		names.add("bob");
		// The call writes its results back into these same arrays, so input[0] and input[1] hold
		// the returned bytes afterwards.
		byte[][] input = {CSOStrConverter.toBytes("hello, world", table), names.getBytes(order, table)};
		driver.call("custprog", input, null, options);
		// Against StandInGateway the letters come back upper-cased, so this line prints HELLO,
		// WORLD ALICE BOB.
		names.setFromBytes(input[1], order, table);
		System.out.println("Server unit of work returned: " + CSOStrConverter.toString(input[0], 0, input[0].length, table)
				+ " " + names.get(0) + " " + names.get(1));

		// Client unit of work: two calls and a commit, then one call and a rollback.
		options.setLuwType(2);
		// Both calls use the same options, so the tests' expectations put them in one unit of
		// work, which the commit below ends.
		for (String text : new String[] {"first", "second"}) {
			byte[][] parms = {CSOStrConverter.toBytes(text, table)};
			driver.call("custprog", parms, null, options);
			System.out.println("Client unit of work returned: " + CSOStrConverter.toString(parms[0], 0, parms[0].length, table));
		}
		driver.commit();
		System.out.println("Committed");
		// This call opens a new unit of work, and rollBack backs it out.
		driver.call("custprog", new byte[][] {CSOStrConverter.toBytes("third", table)}, null, options);
		driver.rollBack();
		System.out.println("Rolled back");

		// A system name that the gateway does not serve.
		options.setLuwType(1);
		// The unit-of-work type was set back to 1 just above, so this failing call runs as a
		// server unit of work; input is reused as it is.
		options.setLocation("NOSUCH");
		try {
			driver.call("custprog", input, null, options);
		} catch (CSOException e) {
			// The tests expect this message to start with CSO7655E for a system the gateway does
			// not serve.
			System.out.println("Unknown system: " + e.getMessage());
		}
	}
}
